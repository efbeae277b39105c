package com.selnotro.atwork.utils;

import android.view.View;
import android.util.TypedValue;

/**
 * Small view chores shared by the chat rows.
 */
public class ViewHelper {

    /** Redraws a view's background after its state (burn or normal style) changed. */
    public static void refreshViewBackground(View view) {
        if (null != view && null != view.getBackground()) {
            view.getBackground().invalidateSelf();
            view.refreshDrawableState();
        }
    }

    /**
     * The current skin's drawable of the name (a mipmap or drawable of the app), null when the
     * skin has none.
     */
    public static android.graphics.drawable.Drawable getSkinDrawable(android.content.Context context, String name) {
        android.content.res.Resources resources = context.getResources();
        int resId = resources.getIdentifier(name, "mipmap", context.getPackageName());
        if (0 == resId) {
            resId = resources.getIdentifier(name, "drawable", context.getPackageName());
        }
        return 0 == resId ? null : android.support.v4.content.ContextCompat.getDrawable(context, resId);
    }

    /*
     * Gives list rows the system's pressed-state background.
     */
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
