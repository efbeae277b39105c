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

    /**
     * Draws the activity's status bar in the colour.
     */
    public static void setColor(android.app.Activity activity, int color) {
        setColor(null, activity.getWindow(), color);
    }

    /**
     * Lets the activity's content run under a transparent status bar; the view given, when there
     * is one, is pushed below the bar.
     */
    public static void setStatusBarTranslucent(android.app.Activity activity, android.view.View topView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        if (null != topView) {
            topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + getStatusBarHeight(activity), topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }

    /**
     * The height of the system status bar in pixels; 0 when the system does not say.
     */
    public static int getStatusBarHeight(android.content.Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return 0 == resId ? 0 : context.getResources().getDimensionPixelSize(resId);
    }

    /** Whether the status bar can be drawn over (Android 5 and later). */
    public static boolean isSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /** The window draws under a see-through status bar. */
    public static void setTranslucent(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Dark status bar icons on a light window (Android 6 and later). */
    public static void setLightMode(Window window, boolean light) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }
        android.view.View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
