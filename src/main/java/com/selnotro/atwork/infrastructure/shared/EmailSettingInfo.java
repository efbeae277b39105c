package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;

/**
 * How the login user is told of new mail; everything is on until the user turns it off.
 */
public class EmailSettingInfo extends AppSettings {

    private static final String KEY_NOTIFY = "EMAIL_NOTIFY_ENABLED";
    private static final String KEY_VIBRATE = "EMAIL_VIBRATE_ENABLED";
    private static final String KEY_SOUND = "EMAIL_SOUND_ENABLED";


    private static EmailSettingInfo instance = null;

    public static EmailSettingInfo getInstance() {
        synchronized (sLock) {
            if (instance == null) {
                instance = new EmailSettingInfo();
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

}
