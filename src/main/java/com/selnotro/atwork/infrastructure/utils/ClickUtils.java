package com.selnotro.atwork.infrastructure.utils;

import android.os.SystemClock;

/**
 * Drops taps that follow the last accepted tap too closely.
 */
public class ClickUtils {

    private static long sLastClickTime = -1;

    /**
     * True when less than intervalMs have passed since the last accepted tap (that tap is then
     * ignored); else the tap is accepted and false returned.
     */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime >= 0 && now - sLastClickTime < intervalMs) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
