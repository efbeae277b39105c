package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtil {

    /**
     * Hides the soft keyboard from the activity's focused view, if there is one.
     */
    public static void hideKeyboard(Activity activity) {
        if (null == activity) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (null == focused) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
