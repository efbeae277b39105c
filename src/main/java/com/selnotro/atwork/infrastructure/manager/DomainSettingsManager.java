package com.selnotro.atwork.infrastructure.manager;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;

/**
 * Answers the domain's feature switches from the current domain settings
 * ({@link BaseApplication#sDomainSettings}). While no settings are loaded every switch is off and
 * the first-login steps are not asked.
 */
public class DomainSettingsManager {

    /**
     * Media requests time out after this many milliseconds when the domain sets no timeout.
     */
    public static final long DEFAULT_MEDIA_TIMEOUT = 60 * 1000L;

    private static final DomainSettingsManager instance = new DomainSettingsManager();

    public static DomainSettingsManager getInstance() {
        return instance;
    }

    private DomainSettings settings() {
        return BaseApplication.sDomainSettings;
    }

    public long getMediaTimeout() {
        DomainSettings settings = settings();
        if (null == settings || 0 >= settings.getMediaTimeout()) {
            return DEFAULT_MEDIA_TIMEOUT;
        }
        return settings.getMediaTimeout();
    }

    public boolean isWalletEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isWalletEnabled();
    }

    /**
     * The domain's name of its currency; null when it sets none.
     */
    public String getCurrencyNameDefault() {
        DomainSettings settings = settings();
        return null == settings ? null : settings.getCurrencyName();
    }

    public String getCurrencyNameSimplified() {
        DomainSettings settings = settings();
        return null == settings ? null : settings.getCurrencyNameSimplified();
    }

    public String getCurrencyNameTraditional() {
        DomainSettings settings = settings();
        return null == settings ? null : settings.getCurrencyNameTraditional();
    }

    /**
     * Whether user search also asks the server for users beyond the local contacts.
     */
    public boolean isContactSearchRemoteEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isContactSearchRemoteEnabled();
    }

    /**
     * Whether avatars show without the grey filter of offline users.
     */
    public boolean shouldClearAvatarFilter() {
        DomainSettings settings = settings();
        return null != settings && settings.isAvatarFilterCleared();
    }

    public boolean isEmailEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isEmailEnabled();
    }

    public boolean isOrgNotifyEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isOrgNotifyEnabled();
    }

    public boolean isReadStatusEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isReadStatusEnabled();
    }

    public boolean isExternalDiscussionFileEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isExternalDiscussionFileEnabled();
    }

    /**
     * The watermark mode, e.g. "customer"; empty when none.
     */
    public String getWatermarkMode() {
        DomainSettings settings = settings();
        if (null == settings || null == settings.getWatermarkMode()) {
            return "";
        }
        return settings.getWatermarkMode();
    }

    /**
     * Whether pictures and files show the watermark: the domain sets a watermark mode.
     */
    public boolean isWatermarkEnabled() {
        return !getWatermarkMode().isEmpty();
    }

    /**
     * Whether messages may be forwarded; on unless the domain turns it off.
     */
    public boolean isForwardEnabled() {
        DomainSettings settings = settings();
        return null == settings || settings.isForwardEnabled();
    }

    /** Whether chat files may be downloaded; on unless the domain turns it off. */
    public boolean isFileDownloadEnabled() {
        DomainSettings settings = settings();
        return null == settings || settings.isFileDownloadEnabled();
    }

    /** Whether downloaded files may be opened in or shared to other apps; on unless the domain turns it off. */
    public boolean isOpenWithOtherAppEnabled() {
        DomainSettings settings = settings();
        return null == settings || settings.isOpenWithOtherAppEnabled();
    }

    /** Whether files may be previewed online (server-made page images); on unless the domain turns it off. */
    public boolean isOnlinePreviewEnabled() {
        DomainSettings settings = settings();
        return null == settings || settings.isOnlinePreviewEnabled();
    }

    /**
     * Whether pictures and files may be saved to the phone; on unless the domain turns it off.
     */
    public boolean isSaveToMobileEnabled() {
        DomainSettings settings = settings();
        return null == settings || settings.isSaveToMobileEnabled();
    }

    public boolean isWeChatSyncEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isWeChatSyncEnabled();
    }

    public boolean isFriendEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isFriendEnabled();
    }

    public boolean isDeviceEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isDeviceEnabled();
    }

    public boolean isApplyingEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isApplyingEnabled();
    }

    public boolean isEmployeeEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isEmployeeEnabled();
    }

    public boolean isRefreshEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isRefreshEnabled();
    }

    public boolean isNotificationEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isNotificationEnabled();
    }

    public boolean isUserStatusEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isUserStatusEnabled();
    }

    public boolean isDropboxEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isDropboxEnabled();
    }

    public boolean isDiscussionDropboxEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isDiscussionDropboxEnabled();
    }

    public boolean isMediaForwardEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isMediaForwardEnabled();
    }

    public boolean isChatCheckEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isChatCheckEnabled();
    }

    public boolean isExternalChatAllowed() {
        DomainSettings settings = settings();
        return null != settings && settings.isExternalChatAllowed();
    }

    public boolean isSessionPreloadEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isSessionPreloadEnabled();
    }

    public boolean isP2pEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isP2pEnabled();
    }

    public boolean isRemoteSessionEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.isRemoteSessionEnabled();
    }

    public boolean isTtlEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.mFileTtl > 0;
    }

    public long getTtl() {
        DomainSettings settings = settings();
        return null == settings ? 0 : settings.mFileTtl;
    }

    public boolean isBurnSupported() {
        DomainSettings settings = settings();
        return null != settings && settings.isBurnSupported();
    }

    /**
     * Whether registering needs the network page (the register entry is shown).
     */
    public boolean isNeedNetwork() {
        DomainSettings settings = settings();
        return null != settings && settings.isNeedNetwork();
    }

    /**
     * Whether a new password must or may be set at the first login.
     */
    public FirstLoginSetting getInitPasswordSetting() {
        DomainSettings settings = settings();
        if (null == settings || null == settings.getInitPasswordSetting()) {
            return FirstLoginSetting.DISABLED;
        }
        return settings.getInitPasswordSetting();
    }

    /**
     * Whether a gesture code must or may be set at the first login.
     */
    public FirstLoginSetting getInitGestureSetting() {
        DomainSettings settings = settings();
        if (null == settings || null == settings.getInitGestureSetting()) {
            return FirstLoginSetting.DISABLED;
        }
        return settings.getInitGestureSetting();
    }

    /**
     * The patterns a new password must match one of; none while no settings are loaded.
     */
    public String[] getPasswordRegexes() {
        DomainSettings settings = settings();
        if (null == settings || null == settings.getPasswordRegexes()) {
            return new String[0];
        }
        return settings.getPasswordRegexes();
    }

    public PasswordStrength getPasswordStrength() {
        DomainSettings settings = settings();
        return null == settings ? null : settings.getPasswordStrength();
    }

    /** Whether profiles show the gender. */
    public boolean isShowGender() {
        return true;
    }

    /** Whether users are shown online or offline. */
    public boolean isOnlineFeatureEnabled() {
        return isUserStatusEnabled();
    }

    /** Whether an offline user is marked in the lists (the online state is shown). */
    public boolean isSupportTransportBusiness() {
        return isUserStatusEnabled();
    }

    /** The tip shown when talking to someone is forbidden. */
    public String getTalkForbiddenTip() {
        return com.selnotro.atwork.infrastructure.BaseApplication.baseContext.getString(com.selnotro.atwork.R.string.talk_forbidden_tip);
    }

    public boolean isOrgInviteEnabled() {
        return true;
    }

    /** The least level allowed to sync contacts to the phone: 0 is everyone. */
    public int getSyncContactLevel() {
        return 0;
    }

    public boolean isExitOrgEnabled() {
        return true;
    }

    /** 1 when contacts may be synced to the phone. */
    public int getContactSyncSetting() {
        return 1;
    }
}
