package com.selnotro.atwork.infrastructure.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * VISIBLE when visible, else GONE. A null view is skipped.
     */
    public static void setVisible(View view, boolean visible) {
        if (null == view) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The view's elevation in pixels, on every API level the support library serves.
     */
    public static void setElevation(View view, float elevation) {
        if (null == view) {
            return;
        }
        ViewCompat.setElevation(view, elevation);
    }
}
