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
}
