package com.velbevan.workplus.ui.component.helper;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a dialog's window reach over the system status bar.
 */
public final class DialogWindowHelper {

    private DialogWindowHelper() {
    }

    /**
     * True where the status bar can be made transparent and drawn under (Android 5.0 and up).
     */
    public static boolean supportsImmersiveStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Makes the dialog's window fill the screen with a transparent status bar, so the dialog's
     * content (view) covers the bar's area too.
     */
    public static void coverSystemBar(ViewGroup view, Window window) {
        if (window == null || !supportsImmersiveStatusBar()) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (view != null) {
            view.setFitsSystemWindows(false);
        }
    }
}
