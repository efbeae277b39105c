package com.selnotro.atwork.infrastructure.manager;

import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.shared.AppSettings;

import java.util.Map;

/**
 * The organizations' settings as last loaded, by org code. OrgSettingsManager fills the map from
 * the local copy and then from the server.
 */
public class OrganizationSettingsManager {

    private static final OrganizationSettingsManager instance = new OrganizationSettingsManager();

    /**
     * When the settings were last asked from the server (epoch millis).
     */
    public static long lastRefreshTime = -1;

    /**
     * Null when nothing is loaded.
     */
    public Map<String, OrganizationSettings> orgSettingsMap;

    public static OrganizationSettingsManager getInstance() {
        return instance;
    }

    @Nullable
    public OrganizationSettings getOrgSettings(String orgCode) {
        Map<String, OrganizationSettings> settingsMap = orgSettingsMap;
        if (null == settingsMap || null == orgCode) {
            return null;
        }
        return settingsMap.get(orgCode);
    }

    /**
     * The current organization's settings version, 0 when its settings are not loaded (as after a
     * switch drops them); the server sends what changed after it.
     */
    public long getSettingsVersion() {
        OrganizationSettings settings = getOrgSettings(AppSettings.getInstance().getCurrentOrgCode(BaseApplication.baseContext));
        return null == settings ? 0 : settings.mVersion;
    }
}
