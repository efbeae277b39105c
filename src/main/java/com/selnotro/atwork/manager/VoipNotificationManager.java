/*
 * Shows and removes the ongoing call notification that reopens the call screen of the configured
 * meeting engine. showCallNotification picks the activity for that engine, wraps it in a
 * PendingIntent, and builds a notification that cannot be swiped away. The notification uses id
 * 1911, the same id that cancelCallNotification removes. The duration in the title comes from the
 * caller, such as the call timer's once-per-second refresh.
 */
package com.selnotro.atwork.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.support.VoipSdkType;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;

import java.util.HashSet;
import java.util.Set;

public class VoipNotificationManager extends NotificationHelper {

    /**
     * Created lazily with double-checked locking on sLock; volatile makes the finished object
     * visible to other threads.
     */
    public static volatile VoipNotificationManager instance = null;
    private static final Object sLock = new Object();

    /**
     * Ids cancelled by cancelAllNotifications; showCallNotification does not add 1911 to this set.
     */
    public Set<Integer> notificationIds = new HashSet<>();

    public static VoipNotificationManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new VoipNotificationManager();
                }
            }
        }

        return instance;
    }


    public void showCallNotification(Context context, long callDuration) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();

        Class clazz = null;

        // With a meeting engine type other than these two, clazz stays null and no notification is
        // shown.
        if (VoipSdkType.AGORA == AppConfig2.voipSdkType) {
            clazz = AgoraCallActivity.class;
        } else if (VoipSdkType.QSY == AppConfig2.voipSdkType) {
            clazz = QsyCallActivity.class;
        }

        if (null != clazz) {
            PendingIntent activityPendingIntent = createPendingIntent(context, intent, clazz);

            String title = context.getText(R.string.notification_voip_tip).toString();
            String text = context.getText(R.string.voip_voice_meeting).toString();
            // Passing -1 leaves the title without a duration; any other value is formatted and
            // appended to it.
            if (-1L != callDuration) {
                String duration = DurationFormatter.formatDuration(callDuration);
                title = title + " " + duration;
            }

            Notification notification = buildNotification(context, activityPendingIntent, text, title, true);
            // Posting again with the same id replaces the earlier notification, so each tick
            // updates one entry instead of adding more.
            nm.notify(1911, notification);
        }
    }

    @NonNull
    public Notification buildNotification(Context context, PendingIntent activityPendingIntent, String content, String title, boolean disableDismiss) {

        NotificationCompat.Builder builder = new NumberNotificationBuilder(context);
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(activityPendingIntent);

        // The small icon depends on the Android version: icon_notice_small from API 21 on, the app
        // logo on older versions.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            builder.setSmallIcon(R.mipmap.icon_notice_small);
        } else {
            builder.setSmallIcon(R.mipmap.icon_logo);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo); // 将要显示的大图标的对象
        builder.setLargeIcon(largeIcon);
        builder.setWhen(System.currentTimeMillis());

        // From Android 8 on, a notification needs a channel, so the default channel id is set.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            builder.setChannelId(NotificationHelper.DEFAULT_CHANNEL_ID);
        }

        Notification notification = builder.build();
        // Auto-cancel is always set on the built notification, and the ongoing and no-clear flags
        // below are added only when disableDismiss is true.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        if (disableDismiss) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    public PendingIntent createPendingIntent(Context context, Intent intent, Class<?> clazz) {
        intent.setClass(context, clazz);
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP removes any
        // activities above an existing call screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_start_from_outside", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each call.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * The call screen of the meeting engine in use, started from outside an activity.
     */
    public Intent getCallIntent(Context context, Intent intent) {
        // Every engine type other than QSY opens the Agora screen here, unlike
        // showCallNotification, which shows nothing for an unknown type.
        intent.setClass(context, VoipSdkType.QSY == AppConfig2.voipSdkType ? QsyCallActivity.class : AgoraCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void cancelCallNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only id 1911, the id that showCallNotification uses.
        nm.cancel(1911);
    }

    public void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only ids recorded in the set and then empties it, so a second call does nothing
        // until new ids are added.
        for (Integer id : notificationIds) {
            notificationManager.cancel(id);
        }
        notificationIds.clear();
    }

}
