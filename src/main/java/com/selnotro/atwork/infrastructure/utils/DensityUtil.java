package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

/**
 * Converts between density-independent (and scale-independent) pixels and pixels.
 */
public class DensityUtil {

    /** The screen's density (pixels per dp). */
    public static float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;

    /** One step of tree indentation, 5dp in pixels. */
    public static int indentUnit = (int) (5 * android.content.res.Resources.getSystem().getDisplayMetrics().density + 0.5f);

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * The dimension resource in pixels.
     */
    public static int getDimenPx(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
