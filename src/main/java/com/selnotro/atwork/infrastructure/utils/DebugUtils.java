package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

/**
 * Whether the user switched debugging on (extra menu items).
 */
public class DebugUtils {

    public static boolean isDebugEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, "SP_DEBUG", "DEBUG_ENABLED", false);
    }
}
