package com.selnotro.atwork.utils;

import android.util.TypedValue;
import android.view.View;

/**
 * Gives list rows the system's pressed-state background.
 */
public class ViewHelper2 {

    public static void setItemBackground(View view) {
        if (null == view) {
            return;
        }
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    public static void applyItemStyle(View view) {
        setItemBackground(view);
    }

    public static void applyListItemStyle(View view) {
        setItemBackground(view);
    }
}
