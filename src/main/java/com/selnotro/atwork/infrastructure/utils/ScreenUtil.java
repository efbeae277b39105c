package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

/**
 * Screen measures.
 */
public class ScreenUtil {

    /**
     * The screen's width in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
