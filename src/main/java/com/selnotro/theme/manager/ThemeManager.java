package com.selnotro.theme.manager;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the current theme colour to views. A view takes part by its tag: "theme_text" gets its
 * text coloured, "theme_background" its background. The colour is that of the
 * "theme_primary" colour resource until setThemeColor sets another.
 */
public class ThemeManager {

    public static final String TAG_THEME_TEXT = "theme_text";

    public static final String TAG_THEME_BACKGROUND = "theme_background";

    private static final ThemeManager sInstance = new ThemeManager();

    private Integer mThemeColor;

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public void setThemeColor(int color) {
        mThemeColor = color;
    }

    /**
     * Colours the tagged views of the tree, the root included.
     */
    public void applyTheme(ViewGroup root) {
        if (null == root) {
            return;
        }
        int color = getThemeColor(root);
        applyTheme(root, color);
    }

    private void applyTheme(View view, int color) {
        Object tag = view.getTag();
        if (TAG_THEME_TEXT.equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (TAG_THEME_BACKGROUND.equals(tag)) {
            Drawable background = view.getBackground();
            if (null != background) {
                background.mutate().setTint(color);
            } else {
                view.setBackgroundColor(color);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), color);
            }
        }
    }

    private int getThemeColor(View view) {
        if (null != mThemeColor) {
            return mThemeColor;
        }
        int resId = view.getResources().getIdentifier("theme_primary", "color", view.getContext().getPackageName());
        return 0 != resId ? view.getResources().getColor(resId) : 0xFF1A98FF;
    }

    /**
     * Tints the drawable with the colour; a missing drawable is left alone.
     */
    public void tintDrawable(Drawable drawable, int color) {
        if (null == drawable) {
            return;
        }
        drawable.mutate().setTint(color);
    }
}
