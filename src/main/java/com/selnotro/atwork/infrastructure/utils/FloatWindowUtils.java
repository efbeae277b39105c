package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.provider.Settings;

public class FloatWindowUtils {

    /**
     * Whether the app may draw over other apps.
     */
    public static boolean hasFloatWindowPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
