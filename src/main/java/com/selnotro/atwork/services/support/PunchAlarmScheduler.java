package com.selnotro.atwork.services.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.services.receivers.OutFieldPunchReceiver;

/**
 * Sets the alarms that wake OutFieldPunchReceiver for a field punch. Intervals are minutes from
 * now; a negative interval sets no alarm. One alarm per org and punch type: a new one replaces
 * the previous.
 */
public class PunchAlarmScheduler {

    /**
     * The punch at the start interval and the one at the end interval of the org.
     */
    public static void scheduleAlarms(Context context, String orgCode, int startInterval, int endInterval) {
        schedule(context, OutFieldPunchReceiver.newIntent(context, orgCode, OutFieldPunchReceiver.TYPE_START), startInterval);
        schedule(context, OutFieldPunchReceiver.newIntent(context, orgCode, OutFieldPunchReceiver.TYPE_END), endInterval);
    }

    /**
     * Broadcasts the intent after the interval.
     */
    public static void schedule(Context context, Intent intent, int intervalMinutes) {
        if (intervalMinutes < 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null == alarmManager) {
            return;
        }
        String key = intent.getStringExtra(OutFieldPunchReceiver.EXTRA_ORG_ID) + "_"
                + intent.getStringExtra(OutFieldPunchReceiver.EXTRA_TYPE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerAt = System.currentTimeMillis() + intervalMinutes * 60L * 1000L;
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }
}
