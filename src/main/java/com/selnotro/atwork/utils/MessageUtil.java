package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Context;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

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

    /**
     * The server no longer takes the access token: the login session (token, endpoint, password) is cleared.
     */
    public static void onTokenOverdue(Context context, String reason) {
        LogUtil.e("token", reason);
        LoginUserInfo.getInstance().clearLoginSession(context);
    }
}
