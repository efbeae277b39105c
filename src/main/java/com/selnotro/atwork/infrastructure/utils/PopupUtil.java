package com.selnotro.atwork.infrastructure.utils;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Showing popup windows.
 */
public class PopupUtil {

    /** Shows the popup below the anchor, moved by xoff/yoff and aligned by gravity (0: the anchor's start). */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff, int gravity) {
        popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
