package com.selnotro.atwork.infrastructure.utils;

import android.os.Build;

import com.selnotro.atwork.infrastructure.support.AppConfig2;

/**
 * The push service the device uses, and the device token it gave.
 */
public class ClientUtils {

    private static volatile String deviceToken = "";

    /**
     * Kept by the push receiver when the push service hands out a token.
     */
    public static void setDeviceToken(String token) {
        deviceToken = null == token ? "" : token;
    }

    /**
     * The push token; empty until the push service gave one.
     */
    public static String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Huawei push on Huawei and Honor devices.
     */
    public static boolean isHmsPushEnabled() {
        String maker = Build.MANUFACTURER;
        return "huawei".equalsIgnoreCase(maker) || "honor".equalsIgnoreCase(maker);
    }

    /**
     * Xiaomi push on Xiaomi devices, when the app has a Xiaomi push app id.
     */
    public static boolean isMiPushEnabled() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !StringUtils.isEmpty(AppConfig2.MI_PUSH_APP_ID);
    }

    /**
     * A system (MIUI, Flyme) whose float-window permission the app can't ask for by the standard screen.
     */
    public static boolean isSpecialRom() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
