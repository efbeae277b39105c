package com.selnotro.atwork.manager;

import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.OrganizationSettings;

/**
 * Memory of the current organization's customization data (its code and settings). It is reset
 * whenever the user switches organization, so nothing of the previous one is shown.
 */
public class OrgDataCache {

    private static OrgDataCache sInstance = new OrgDataCache();

    @Nullable
    private String mOrgCode;

    @Nullable
    private OrganizationSettings mOrgSettings;

    private OrgDataCache() {
    }

    public static OrgDataCache getInstance() {
        return sInstance;
    }

    /**
     * Forgets the previous organization's data and keeps the given org code and settings; null
     * settings mean they are not loaded yet.
     */
    public synchronized void reset(@Nullable String orgCode, @Nullable OrganizationSettings orgSettings) {
        mOrgCode = orgCode;
        mOrgSettings = orgSettings;
    }
}
