/*
 * Decides badge support only by the device maker's name.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Whether the device's launcher shows an unread count on the app icon.
 */
public class BadgeSupportUtil {

    private static final String[] SUPPORTED_MAKERS = new String[]{
            "xiaomi", "huawei", "honor", "samsung", "sony", "htc", "oppo", "vivo", "zuk", "asus", "lenovo"
    };

    public static boolean isSupported() {
        // The maker's name is lower-cased in a fixed locale and must match a list entry whole, so
        // "HUAWEI" matches but "Huawei Device" does not; a null maker matches nothing.
        String maker = null == Build.MANUFACTURER ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        for (String supported : SUPPORTED_MAKERS) {
            if (supported.equals(maker)) {
                return true;
            }
        }
        return false;
    }
}
