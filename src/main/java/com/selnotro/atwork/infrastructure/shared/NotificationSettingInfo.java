/*
 * Keeps the login user's on/off switches for chat message alerts in that user's personal
 * preferences file. Each key is a prefix plus a switch name, and a missing key reads as true. The
 * singleton uses the "NOTIFICATION_" prefix, while a subclass passes its own prefix to the
 * protected constructor so its switches share the file without clashing. Every read and write
 * looks up the login user id again, so values follow whoever is logged in at the time.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;

/**
 * How the login user is told of new chat messages; everything is on until the user turns it off.
 */
public class NotificationSettingInfo extends AppSettings {

    /**
     * Kept apart from AppSettings' own instance, but created under the same shared lock.
     */
    private static NotificationSettingInfo instance = null;

    /**
     * Starts each key, e.g. "NOTIFICATION_" + "NOTIFY_ENABLED".
     */
    private final String mKeyPrefix;

    public static NotificationSettingInfo getInstance() {
        synchronized (sLock) {
            if (instance == null) {
                instance = new NotificationSettingInfo("NOTIFICATION_");
            }
            return instance;
        }
    }

    /**
     * For example, the prefix "EMAIL_" with the switch "SOUND_ENABLED" makes the key
     * "EMAIL_SOUND_ENABLED".
     */
    protected NotificationSettingInfo(String keyPrefix) {
        mKeyPrefix = keyPrefix;
    }

    /**
     * Defaults to true, so each switch stays on until setEnabled stores false.
     */
    private boolean isEnabled(Context context, String key) {
        String spName = getPersonalSpName(LoginUserInfo.getInstance().getLoginUserId(context));
        return PreferenceUtil.getBoolean(context, spName, mKeyPrefix + key, true);
    }

    protected void setEnabled(Context context, String key, boolean enabled) {
        String spName = getPersonalSpName(LoginUserInfo.getInstance().getLoginUserId(context));
        PreferenceUtil.putBoolean(context, spName, mKeyPrefix + key, enabled);
    }

    public boolean isNotifyEnabled(Context context) {
        return isEnabled(context, "NOTIFY_ENABLED");
    }

    public boolean isVibrateEnabled(Context context) {
        return isEnabled(context, "VIBRATE_ENABLED");
    }

    public boolean isSoundEnabled(Context context) {
        return isEnabled(context, "SOUND_ENABLED");
    }

    /**
     * Whether a notification shows the message text, not only that a message came.
     */
    public boolean isShowDetailEnabled(Context context) {
        return isEnabled(context, "SHOW_DETAIL_ENABLED");
    }

    public void setNotifyEnabled(Context context, boolean enabled) {
        setEnabled(context, "NOTIFY_ENABLED", enabled);
    }

    public void setVibrateEnabled(Context context, boolean enabled) {
        setEnabled(context, "VIBRATE_ENABLED", enabled);
    }

    public void setSoundEnabled(Context context, boolean enabled) {
        setEnabled(context, "SOUND_ENABLED", enabled);
    }

    public void setShowDetailEnabled(Context context, boolean enabled) {
        setEnabled(context, "SHOW_DETAIL_ENABLED", enabled);
    }
}
