package com.selnotro.atwork.infrastructure.utils.statusbar;

import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the system status bar of a window.
 */
public class StatusBarUtils {

    /**
     * Draws the window's status bar in the colour; the content of root stays below the bar.
     */
    public static void setColor(ViewGroup root, Window window, int color) {
        if (null == window) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (null != root) {
            root.setFitsSystemWindows(true);
        }
    }
}
