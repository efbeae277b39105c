package com.selnotro.atwork.infrastructure.model.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 域设置: the feature switches the server gives for the domain, kept as JSON by
 * DomainSettingsManager2.
 */
public class DomainSettings {

    @SerializedName("login")
    private LoginConfig mLoginConfig;

    @SerializedName("media_timeout")
    private long mMediaTimeout;

    @SerializedName("email_enabled")
    private boolean mEmailEnabled;

    @SerializedName("org_notify_enabled")
    private boolean mOrgNotifyEnabled;

    @SerializedName("read_status_enabled")
    private boolean mReadStatusEnabled;

    @SerializedName("external_discussion_file_enabled")
    private boolean mExternalDiscussionFileEnabled;

    /**
     * e.g. "customer"
     */
    @SerializedName("watermark_mode")
    private String mWatermarkMode;

    @SerializedName("wechat_sync_enabled")
    private boolean mWeChatSyncEnabled;

    @SerializedName("user_status_enabled")
    private boolean mUserStatusEnabled;

    @SerializedName("burn_enabled")
    private boolean mBurnSupported;

    @SerializedName("register_need_network")
    private boolean mNeedNetwork;

    @SerializedName("friend_enabled")
    private boolean mFriendEnabled;

    @SerializedName("device_enabled")
    private boolean mDeviceEnabled;

    @SerializedName("applying_enabled")
    private boolean mApplyingEnabled;

    @SerializedName("employee_enabled")
    private boolean mEmployeeEnabled;

    @SerializedName("contact_refresh_enabled")
    private boolean mRefreshEnabled;

    @SerializedName("notification_enabled")
    private boolean mNotificationEnabled;

    @SerializedName("init_password")
    private FirstLoginSetting mInitPasswordSetting;

    @SerializedName("init_gesture")
    private FirstLoginSetting mInitGestureSetting;

    /**
     * A new password is valid when it matches one of these.
     */
    @SerializedName("password_regexes")
    private String[] mPasswordRegexes;

    @SerializedName("password_strength")
    private PasswordStrength mPasswordStrength;

    /**
     * 登录配置; present once the domain's login settings were loaded.
     */
    public static class LoginConfig {
    }

    public LoginConfig getLoginConfig() {
        return mLoginConfig;
    }

    /**
     * Milliseconds; 0 when the domain sets none.
     */
    public long getMediaTimeout() {
        return mMediaTimeout;
    }

    public boolean isEmailEnabled() {
        return mEmailEnabled;
    }

    public boolean isOrgNotifyEnabled() {
        return mOrgNotifyEnabled;
    }

    public boolean isReadStatusEnabled() {
        return mReadStatusEnabled;
    }

    public boolean isExternalDiscussionFileEnabled() {
        return mExternalDiscussionFileEnabled;
    }

    public String getWatermarkMode() {
        return mWatermarkMode;
    }

    public boolean isWeChatSyncEnabled() {
        return mWeChatSyncEnabled;
    }

    public boolean isUserStatusEnabled() {
        return mUserStatusEnabled;
    }

    public boolean isBurnSupported() {
        return mBurnSupported;
    }

    public boolean isNeedNetwork() {
        return mNeedNetwork;
    }

    public boolean isFriendEnabled() {
        return mFriendEnabled;
    }

    public boolean isDeviceEnabled() {
        return mDeviceEnabled;
    }

    public boolean isApplyingEnabled() {
        return mApplyingEnabled;
    }

    public boolean isEmployeeEnabled() {
        return mEmployeeEnabled;
    }

    public boolean isRefreshEnabled() {
        return mRefreshEnabled;
    }

    public boolean isNotificationEnabled() {
        return mNotificationEnabled;
    }

    public FirstLoginSetting getInitPasswordSetting() {
        return mInitPasswordSetting;
    }

    public FirstLoginSetting getInitGestureSetting() {
        return mInitGestureSetting;
    }

    public String[] getPasswordRegexes() {
        return mPasswordRegexes;
    }

    public PasswordStrength getPasswordStrength() {
        return mPasswordStrength;
    }
}
