package com.selnotro.atwork.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Floating windows over other apps: whether the app may show one, and the window type it needs.
 */
public class SystemUtils {

    public static boolean canShowFloatWindow(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void setFloatWindowType(WindowManager.LayoutParams params) {
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
