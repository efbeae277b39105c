package com.selnotro.atwork.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Enlarges a view's fixed height by a factor (wrap or match heights stay).
 */
public class ViewScaleUtil {

    public static void scale(View view, float factor) {
        ViewGroup.LayoutParams params = null == view ? null : view.getLayoutParams();
        if (null != params && 0 < params.height) {
            params.height = (int) (params.height * factor);
            view.setLayoutParams(params);
        }
    }
}
