package com.selnotro.atwork.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The device time last recorded, in milliseconds; 0 before the first record. The app records it as
 * it starts and at each minute's tick (ACTION_TIME_TICK), so a clock set off since shows as a gap
 * (BurnMessageHelper.isClockSkewed).
 */
public class ServerTimeHolder extends BroadcastReceiver {

    public static volatile long lastRecordedTime = 0L;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastRecordedTime = System.currentTimeMillis();
    }
}
