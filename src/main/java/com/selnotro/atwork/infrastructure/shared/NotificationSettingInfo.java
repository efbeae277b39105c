package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;

/**
 * How the login user is told of new chat messages; everything is on until the user turns it off.
 */
public class NotificationSettingInfo extends AppSettings {

    private static final String KEY_NOTIFY = "NOTIFICATION_NOTIFY_ENABLED";
    private static final String KEY_VIBRATE = "NOTIFICATION_VIBRATE_ENABLED";
    private static final String KEY_SOUND = "NOTIFICATION_SOUND_ENABLED";
    private static final String KEY_SHOW_DETAIL = "NOTIFICATION_SHOW_DETAIL_ENABLED";

    private static NotificationSettingInfo instance = null;

    public static NotificationSettingInfo getInstance() {
        synchronized (sLock) {
            if (instance == null) {
                instance = new NotificationSettingInfo();
            }
            return instance;
        }
    }

    private String spName(Context context) {
        return getPersonalSpName(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    public boolean isNotifyEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, spName(context), KEY_NOTIFY, true);
    }

    public void setNotifyEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, spName(context), KEY_NOTIFY, enabled);
    }

    public boolean isVibrateEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, spName(context), KEY_VIBRATE, true);
    }

    public void setVibrateEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, spName(context), KEY_VIBRATE, enabled);
    }

    public boolean isSoundEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, spName(context), KEY_SOUND, true);
    }

    public void setSoundEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, spName(context), KEY_SOUND, enabled);
    }

    /**
     * Whether a notification shows the message text, not only that a message came.
     */
    public boolean isShowDetailEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, spName(context), KEY_SHOW_DETAIL, true);
    }

    public void setShowDetailEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, spName(context), KEY_SHOW_DETAIL, enabled);
    }
}
