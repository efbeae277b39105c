/*
 * Holds the domain's feature switches and limits as Gson reads them from JSON. Every private field
 * has a getter; mFileTtl and mInviteText are public as well. A key missing from the JSON leaves
 * the field's initial value. For most fields that is false, null or 0, but the five fields
 * initialised to true below stay on unless the server sends false. getWalletSettings and
 * getInviteText derive their results; the other getters return fields as stored.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 域设置: the feature switches the server gives for the domain, kept as JSON by
 * DomainSettingsManager2.
 */
public class DomainSettings {

    /**
     * Null when the JSON has no login key.
     */
    @SerializedName("login")
    private LoginConfig mLoginConfig;

    /**
     * Also copied into WalletSettings by getWalletSettings, together with the three currency
     * names.
     */
    @SerializedName("wallet_enabled")
    private boolean walletEnabled;

    @SerializedName("currency_name")
    private String currencyName;

    @SerializedName("currency_name_simplified")
    private String currencyNameSimplified;

    @SerializedName("currency_name_traditional")
    private String currencyNameTraditional;

    /**
     * False when the key is absent, so remote contact search stays off unless the server sends
     * true.
     */
    @SerializedName("contact_search_remote_enabled")
    private boolean contactSearchRemoteEnabled;

    @SerializedName("avatar_filter_cleared")
    private boolean avatarFilterCleared;

    /** Chat sessions: fetched from the server at start (with p2p chat and remote sessions on). */
    /** Chat access: checked at all, and whether external discussions are open. */
    @SerializedName("chat_check_enabled")
    private boolean chatCheckEnabled;

    /**
     * Likewise false when absent.
     */
    @SerializedName("external_chat_allowed")
    private boolean externalChatAllowed;

    public boolean isChatCheckEnabled() {
        return chatCheckEnabled;
    }

    public boolean isExternalChatAllowed() {
        return externalChatAllowed;
    }

    /** The cloud disk, for users and for discussions, and forwarding of media messages. */
    @SerializedName("dropbox_enabled")
    private boolean dropboxEnabled;

    @SerializedName("discussion_dropbox_enabled")
    private boolean discussionDropboxEnabled;

    @SerializedName("media_forward_enabled")
    private boolean mediaForwardEnabled;

    public boolean isDropboxEnabled() {
        return dropboxEnabled;
    }

    public boolean isDiscussionDropboxEnabled() {
        return discussionDropboxEnabled;
    }

    public boolean isMediaForwardEnabled() {
        return mediaForwardEnabled;
    }

    @SerializedName("session_preload_enabled")
    private boolean sessionPreloadEnabled;

    @SerializedName("p2p_enabled")
    private boolean p2pEnabled;

    @SerializedName("remote_session_enabled")
    private boolean remoteSessionEnabled;

    public boolean isSessionPreloadEnabled() {
        return sessionPreloadEnabled;
    }

    public boolean isP2pEnabled() {
        return p2pEnabled;
    }

    public boolean isRemoteSessionEnabled() {
        return remoteSessionEnabled;
    }

    public boolean isWalletEnabled() {
        return walletEnabled;
    }

    /**
     * Builds a new WalletSettings on every call from the four wallet fields. An earlier result
     * therefore does not see later changes to this object.
     */
    public WalletSettings getWalletSettings() {
        return new WalletSettings(walletEnabled, currencyName, currencyNameSimplified, currencyNameTraditional);
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyNameSimplified() {
        return currencyNameSimplified;
    }

    public String getCurrencyNameTraditional() {
        return currencyNameTraditional;
    }

    public boolean isContactSearchRemoteEnabled() {
        return contactSearchRemoteEnabled;
    }

    public boolean isAvatarFilterCleared() {
        return avatarFilterCleared;
    }

    /** Days a sent file stays on the server; 0 or less: no limit. */
    @SerializedName("file_ttl")
    public long mFileTtl;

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

    /**
     * The JSON key is burn_enabled, but the getter is isBurnSupported.
     */
    @SerializedName("burn_enabled")
    private boolean mBurnSupported;

    /**
     * The JSON key register_need_network is read through isNeedNetwork.
     */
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

    /**
     * The JSON key contact_refresh_enabled is read through isRefreshEnabled.
     */
    @SerializedName("contact_refresh_enabled")
    private boolean mRefreshEnabled;

    @SerializedName("notification_enabled")
    private boolean mNotificationEnabled;

    /**
     * Gson maps the JSON string to a FirstLoginSetting by constant name. A missing key or an
     * unknown name leaves null, so callers must handle null.
     */
    @SerializedName("init_password")
    private FirstLoginSetting mInitPasswordSetting;

    @SerializedName("init_gesture")
    private FirstLoginSetting mInitGestureSetting;

    /**
     * A new password is valid when it matches one of these.
     */
    @SerializedName("password_regexes")
    private String[] mPasswordRegexes;

    /**
     * Mapped the same way: null when absent or not a PasswordStrength name.
     */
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

    /**
     * Starts true, so a JSON without forward_enabled keeps forwarding allowed; only an explicit
     * false turns it off.
     */
    @SerializedName("forward_enabled")
    private boolean mForwardEnabled = true;

    @SerializedName("save_to_mobile_enabled")
    private boolean mSaveToMobileEnabled = true;

    public boolean isForwardEnabled() {
        return mForwardEnabled;
    }

    public boolean isSaveToMobileEnabled() {
        return mSaveToMobileEnabled;
    }

    /**
     * The three file switches below share the same default of true.
     */
    @SerializedName("file_download_enabled")
    private boolean mFileDownloadEnabled = true;

    @SerializedName("open_with_other_app_enabled")
    private boolean mOpenWithOtherAppEnabled = true;

    @SerializedName("online_preview_enabled")
    private boolean mOnlinePreviewEnabled = true;

    public boolean isFileDownloadEnabled() {
        return mFileDownloadEnabled;
    }

    public boolean isOpenWithOtherAppEnabled() {
        return mOpenWithOtherAppEnabled;
    }

    public boolean isOnlinePreviewEnabled() {
        return mOnlinePreviewEnabled;
    }

    /** The page the domain's QR code ("recommend to friends") points at. */
    @SerializedName("qr_code_url")
    private String mQrCodeUrl;

    public String getQrCodeUrl() {
        return mQrCodeUrl;
    }

    /**
     * Null when watermark_mode is absent; otherwise the value is returned as written.
     */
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

    /**
     * Returns the stored array itself, or null when the key is absent.
     */
    public String[] getPasswordRegexes() {
        return mPasswordRegexes;
    }

    public PasswordStrength getPasswordStrength() {
        return mPasswordStrength;
    }

    @com.google.gson.annotations.SerializedName("invite_text")
    public String mInviteText;

    /** The text an SMS invitation ends with. */
    public String getInviteText() {
        // Never null: a missing invite_text yields an empty string.
        return null == mInviteText ? "" : mInviteText;
    }
}
