package com.selnotro.atwork.utils;

import android.text.TextUtils;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.ApiResponse;

/**
 * Turns the error of a failed request into a toast. handleError(code, message) deals only with
 * errors that are the same everywhere (no network); the other methods fall back to the server's
 * message, or to a text for the module when the server gave none.
 */
public class ErrorHandleUtil {

    public enum Module {
        Login(R.string.error_login_failed),
        Group(R.string.error_group_operation_failed),
        Qrcode(R.string.error_qrcode_failed),
        ChangePwd(R.string.error_change_pwd_failed),
        WalletPay(R.string.error_wallet_pay_failed),
        WalletModifyPwd(R.string.error_change_pwd_failed),
        WalletSetInfo(R.string.error_operation_failed),
        Voip(R.string.error_operation_failed),
        App(R.string.error_operation_failed),
        Dropbox(R.string.error_operation_failed),
        BingPost(R.string.error_operation_failed);

        private final int mDefaultMessageRes;

        Module(int defaultMessageRes) {
            mDefaultMessageRes = defaultMessageRes;
        }
    }

    /**
     * Handles the errors every request can meet. Returns true when the error was one of them and
     * has been shown, false when it is left to the caller.
     */
    public static boolean handleError(int errorCode, String errorMsg) {
        if (ApiResponse.NET_ERROR == errorCode) {
            ToastUtil.showToastById(R.string.network_error);
            return true;
        }
        return false;
    }

    /**
     * Handles an error of the given module: the common errors first, then the server's message,
     * else the module's own text.
     */
    public static void handleError(Module module, int errorCode, String errorMsg) {
        if (handleError(errorCode, errorMsg)) {
            return;
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(errorMsg);
        } else {
            ToastUtil.showToastById(module.mDefaultMessageRes);
        }
    }

    /**
     * Errors of a wallet request.
     */
    public static void handleWalletError(int errorCode, String errorMsg) {
        handleError(Module.WalletPay, errorCode, errorMsg);
    }

    /**
     * Errors of a discussion request.
     */
    public static void handleDiscussionError(int errorCode, String errorMsg) {
        handleError(Module.Group, errorCode, errorMsg);
    }

    /**
     * Handles only the common errors; anything else is not shown.
     */
    public static void handleBaseError(int errorCode, String errorMsg) {
        handleError(errorCode, errorMsg);
    }

    /**
     * Handles the common errors, else shows the server's message or a general failure text.
     */
    public static void handleCommonError(int errorCode, String errorMsg) {
        if (handleError(errorCode, errorMsg)) {
            return;
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(errorMsg);
        } else {
            ToastUtil.showToastById(R.string.error_operation_failed);
        }
    }

    /**
     * Errors of a request on the logged-in user's own data.
     */
    public static void handleLoginUserError(int errorCode, String errorMsg) {
        if (handleError(errorCode, errorMsg)) {
            return;
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(errorMsg);
        } else {
            ToastUtil.showToastById(R.string.error_user_operation_failed);
        }
    }
}
