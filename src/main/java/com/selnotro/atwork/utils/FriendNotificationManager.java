package com.selnotro.atwork.utils;

import android.os.Build;

public class FriendNotificationManager {

    /**
     * A system (vivo, OPPO) that keeps its own float-window permission, outside the standard screen.
     */
    public static boolean isSpecialRom() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
