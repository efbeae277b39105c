package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;

/**
 * 组织的个性化设置
 */
public class OrganizationSettings {

    @SerializedName("theme")
    public ThemeSettings themeSettings;

    /**
     * Increases whenever the org's settings change.
     */
    @SerializedName("version")
    public long mVersion;

    /**
     * The login user administers the org.
     */
    @SerializedName("admin")
    public boolean mAdmin;

    /**
     * Talking to senior employees is limited to mTalkLevels.
     */
    @SerializedName("talk_restricted")
    public boolean mTalkRestricted;

    /**
     * Position levels (decimal integer strings) within which talking to a senior employee is
     * allowed.
     */
    @SerializedName("talk_levels")
    public String[] mTalkLevels;

    @SerializedName("senior_visible")
    public boolean mSeniorVisible;

    /**
     * The org's VPNs; the VPN is on for the org when there is one.
     */
    /** Whether the colleague circle is open in the org. */
    @SerializedName("circle_enabled")
    public boolean mCircleEnabled;

    /** Who the org's mail is for; none means everyone. */
    @SerializedName("email_scopes")
    public java.util.List<com.selnotro.atwork.infrastructure.model.organizationSetting.CustomizationScope> mEmailScopes;

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("email_settings")
    public java.util.List<com.selnotro.atwork.infrastructure.model.organizationSetting.EmailSettings> mEmailSettings = new java.util.ArrayList<>();

    @SerializedName("vpns")
    public java.util.List<com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings> mVpnSettings;
}
