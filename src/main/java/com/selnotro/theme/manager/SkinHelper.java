package com.selnotro.theme.manager;

/**
 * Colours of the current skin for tab titles: the theme colour when selected, grey otherwise.
 */
public class SkinHelper {

    public static int getTabSelectedTextColor() {
        return ThemeColors.getPrimaryColor();
    }

    public static int getTabUnselectedTextColor() {
        return ThemeColors.getSecondaryTextColor();
    }
}
