package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.shared.AppSettings;

import java.util.Map;

/**
 * Answers what the login user may do in an organization (talk to whom, see whom, administer),
 * from the organization's settings: the loaded ones, or else the copy saved on the device.
 */
public class ChatPermissionManager {

    private static final ChatPermissionManager instance = new ChatPermissionManager();

    /**
     * Finds an employee of an organization; the app's employee manager registers itself here.
     */
    public interface EmployeeResolver {
        Employee resolve(Context context, String userId, String orgCode);
    }

    private EmployeeResolver employeeResolver;

    public static ChatPermissionManager getInstance() {
        return instance;
    }

    public void registerEmployeeResolver(EmployeeResolver resolver) {
        this.employeeResolver = resolver;
    }

    @Nullable
    public EmployeeResolver getEmployeeResolver() {
        return employeeResolver;
    }

    /**
     * Whether talking to senior employees is limited in the organization.
     */
    public boolean isTalkRestricted(Context context, String orgCode) {
        OrganizationSettings settings = getSettings(context, orgCode);
        return null != settings && settings.mTalkRestricted;
    }

    /**
     * The position levels within which a talk to a senior employee is allowed, each a decimal
     * integer string; null when none.
     */
    @Nullable
    public String[] getTalkLevels(Context context, String orgCode) {
        OrganizationSettings settings = getSettings(context, orgCode);
        if (null == settings) {
            return null;
        }
        return settings.mTalkLevels;
    }

    /**
     * Whether a user who is not senior may see the senior employees of the organization.
     */
    public boolean canSeeEmployee(Context context, String orgCode) {
        OrganizationSettings settings = getSettings(context, orgCode);
        return null == settings || settings.mSeniorVisible;
    }

    /**
     * Whether the organization's features are open to the login user: its settings are known.
     */
    public boolean hasPermission(String orgCode) {
        return null != OrganizationSettingsManager.getInstance().getOrgSettings(orgCode);
    }

    /**
     * Whether the login user administers the organization.
     */
    public boolean isOrgAdmin(String orgCode) {
        OrganizationSettings settings = OrganizationSettingsManager.getInstance().getOrgSettings(orgCode);
        return null != settings && settings.mAdmin;
    }

    /**
     * Whether the organization has a VPN.
     */
    public boolean isVpnEnabled(String orgCode) {
        OrganizationSettings settings = getSettings(com.selnotro.atwork.infrastructure.BaseApplication.baseContext, orgCode);
        return null != settings && null != settings.mVpnSettings && !settings.mVpnSettings.isEmpty();
    }

    /**
     * Whether the organization opens the colleague circle.
     */
    public boolean isColleagueCircleEnabled(String orgCode) {
        OrganizationSettings settings = getSettings(com.selnotro.atwork.infrastructure.BaseApplication.baseContext, orgCode);
        return null != settings && settings.mCircleEnabled;
    }

    /**
     * The scopes the organization's mail is limited to; null when it is for everyone.
     */
    @Nullable
    public java.util.List<com.selnotro.atwork.infrastructure.model.organizationSetting.CustomizationScope> getCustomizationScopes(String orgCode) {
        OrganizationSettings settings = getSettings(com.selnotro.atwork.infrastructure.BaseApplication.baseContext, orgCode);
        return null == settings ? null : settings.mEmailScopes;
    }

    /**
     * The current organization's VPNs, a new list each call.
     */
    public java.util.List<com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings> getVpnSettings(Context context) {
        OrganizationSettings settings = getSettings(context, AppSettings.getInstance().getCurrentOrgCode(context));
        return null == settings || null == settings.mVpnSettings ? new java.util.ArrayList<>() : new java.util.ArrayList<>(settings.mVpnSettings);
    }

    @Nullable
    private OrganizationSettings getSettings(Context context, String orgCode) {
        OrganizationSettings settings = OrganizationSettingsManager.getInstance().getOrgSettings(orgCode);
        if (null == settings && null == OrganizationSettingsManager.getInstance().orgSettingsMap && null != orgCode) {
            Map<String, OrganizationSettings> localSettings = AppSettings.getInstance().getOrganizationSettingsMap(context);
            if (null != localSettings) {
                settings = localSettings.get(orgCode);
            }
        }
        return settings;
    }

    /**
     * What the login user may pick in the organization: 0 nothing, 1 anyone. The settings carry
     * no narrower scope, so everyone may pick in an organization whose employees he can see.
     */
    public int getSelectPermission(String orgCode) {
        return canSeeEmployee(com.selnotro.atwork.infrastructure.BaseApplication.baseContext, orgCode) ? 1 : 0;
    }

    /** Whether the head counts of the organization's nodes are shown. */
    public boolean canShowOrgCount(String orgCode) {
        return canSeeEmployee(com.selnotro.atwork.infrastructure.BaseApplication.baseContext, orgCode);
    }

    /** How much of the org path a profile shows: "none" hides the org bar. */
    public String getOrgInfoShowMode(String orgCode) {
        return "all";
    }

    /** The org's limit on employee info: "none" when nothing is limited. */
    public String getOrgAuthType(String orgCode) {
        return isOrgAuthLimited(null, orgCode) ? "senior" : "none";
    }

    /** Whether employee info in the organization is limited: senior employees are hidden. */
    public boolean isOrgAuthLimited(Context context, String orgCode) {
        return !canSeeEmployee(null == context ? com.selnotro.atwork.infrastructure.BaseApplication.baseContext : context, orgCode);
    }

    /** Whether the login user, not being senior, meets the organization's limit. */
    public boolean isSeniorRestricted(Context context, String orgCode) {
        return isOrgAuthLimited(context, orgCode);
    }
}
