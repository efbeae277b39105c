package com.selnotro.theme.manager;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.selnotro.atwork.AtworkApplication;

/**
 * The theme's palette: colours named c1, c2 ... as the app's colour resources of those names.
 */
public class ThemeColors {

    /**
     * The palette colour of the name; a name the palette lacks gives the default theme blue, the
     * colour ThemeManager uses when no theme colour is set.
     */
    public static int getColor(String name) {
        Context context = AtworkApplication.baseContext;
        int resId = context.getResources().getIdentifier(name, "color", context.getPackageName());
        if (0 == resId) {
            return 0xFF1A98FF;
        }
        return ContextCompat.getColor(context, resId);
    }

    /**
     * The colour of main text: near black.
     */
    public static int getPrimaryTextColor() {
        return 0xFF333333;
    }

    /**
     * The colour of hints and secondary text: grey.
     */
    public static int getSecondaryTextColor() {
        return 0xFF999999;
    }

    /**
     * The theme's main colour (palette name "theme_primary"), the default blue without a theme.
     */
    public static int getPrimaryColor() {
        return getColor("theme_primary");
    }
}
