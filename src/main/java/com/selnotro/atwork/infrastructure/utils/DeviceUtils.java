package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * How this build of the app presents itself on the device: switches a product sets in its
 * resources (res/values bools), and what debug builds allow.
 */
public class DeviceUtils {

    /**
     * Whether the login pages show text entries instead of icons.
     */
    public static boolean isCustomLoginUi(Context context) {
        return context.getResources().getBoolean(R.bool.login_custom_ui);
    }

    /**
     * The same as {@link #isCustomLoginUi(Context)}.
     */
    public static boolean isTextMode(Context context) {
        return isCustomLoginUi(context);
    }

    public static boolean isCopyrightShown(Context context) {
        return context.getResources().getBoolean(R.bool.login_show_copyright);
    }

    /**
     * The same as {@link #isCopyrightShown(Context)}.
     */
    public static boolean shouldShowCopyright(Context context) {
        return isCopyrightShown(context);
    }

    /**
     * Debug builds offer the api address setting.
     */
    public static boolean isApiSettingEnabled(Context context) {
        return BaseApplication.sIsDebug;
    }

    /**
     * Whether a mail account whose server refuses its password (401) is removed from the device,
     * so that it is set up again.
     */
    public static boolean canHandleAuthError(Context context) {
        return context.getResources().getBoolean(R.bool.mail_auth_error_removes_account);
    }

    /**
     * Whether the api address setting is offered in every build.
     */
    public static boolean isApiSettingAlwaysShown(Context context) {
        return context.getResources().getBoolean(R.bool.api_setting_always_shown);
    }
}
