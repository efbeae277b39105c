package com.selnotro.atwork.infrastructure.manager;

import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.OrganizationSettings;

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
     * The newest version among the loaded settings, 0 when nothing is loaded; the server sends only
     * what changed after it.
     */
    public long getSettingsVersion() {
        long version = 0;
        Map<String, OrganizationSettings> settingsMap = orgSettingsMap;
        if (null == settingsMap) {
            return version;
        }
        for (OrganizationSettings settings : settingsMap.values()) {
            if (null != settings && settings.mVersion > version) {
                version = settings.mVersion;
            }
        }
        return version;
    }
}
