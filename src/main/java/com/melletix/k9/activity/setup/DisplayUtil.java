/*
 * Reads the screen's width and height in pixels from the context's display metrics, fetching them
 * again on each call.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
