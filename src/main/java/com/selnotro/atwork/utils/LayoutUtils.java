package com.selnotro.atwork.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Changes a view's layout params in place.
 */
public class LayoutUtils {

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Works only for views whose parent gives margin layout params.
     */
    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }
}
