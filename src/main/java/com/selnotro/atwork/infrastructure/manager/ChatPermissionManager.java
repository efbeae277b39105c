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
}
