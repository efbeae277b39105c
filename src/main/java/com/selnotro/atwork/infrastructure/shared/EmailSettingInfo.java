package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;

/**
 * How the login user is told of new mail; everything is on until the user turns it off.
 */
public class EmailSettingInfo extends NotificationSettingInfo {

    private static EmailSettingInfo instance = null;

    public static EmailSettingInfo getInstance() {
        synchronized (sLock) {
            if (instance == null) {
                instance = new EmailSettingInfo();
            }
            return instance;
        }
    }

    private EmailSettingInfo() {
        super("EMAIL_");
    }

    public void setEmailNotifyEnabled(Context context, boolean enabled) {
        setEnabled(context, "NOTIFY_ENABLED", enabled);
    }

    public void setEmailVoiceEnabled(Context context, boolean enabled) {
        setEnabled(context, "SOUND_ENABLED", enabled);
    }

    public void setEmailShakeEnabled(Context context, boolean enabled) {
        setEnabled(context, "VIBRATE_ENABLED", enabled);
    }

    public boolean isEmailSyncEnabled(Context context) {
        String spName = getPersonalSpName(LoginUserInfo.getInstance().getLoginUserId(context));
        return PreferenceUtil.getBoolean(context, spName, "EMAIL_SYNC_ENABLED", true);
    }

    public void setEmailSyncEnabled(Context context, boolean enabled) {
        setEnabled(context, "SYNC_ENABLED", enabled);
    }

    /**
     * The window of mail that is synced, as the label picked on the sync screen ("1天内" ... "1月内");
     * two weeks until one is picked.
     */
    public String getEmailSyncPeriod(Context context) {
        String spName = getPersonalSpName(LoginUserInfo.getInstance().getLoginUserId(context));
        return PreferenceUtil.getString(context, spName, "EMAIL_SYNC_PERIOD", "2周内");
    }

    public void setEmailSyncPeriod(Context context, String period) {
        String spName = getPersonalSpName(LoginUserInfo.getInstance().getLoginUserId(context));
        PreferenceUtil.putString(context, spName, "EMAIL_SYNC_PERIOD", period);
    }
}
