package com.selnotro.atwork.utils;

import android.app.Activity;

/**
 * Shows a short diagnostic message to the user.
 */
public class MessageUtil {

    /**
     * Shown as a toast on the activity's UI thread, so it may be called from any thread.
     */
    public static void showMessage(Activity activity, String message) {
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(() -> ToastUtil.showToast(message));
    }
}
