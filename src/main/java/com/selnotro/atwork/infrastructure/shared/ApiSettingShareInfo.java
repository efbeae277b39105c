/*
 * Stores the api url, admin url and domain id through PreferenceUtil, one key each in their own
 * preferences file. A key that was never written reads back as an empty string.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;

/**
 * The server addresses the user saved on the api setting page; AppConfig2 uses them instead of
 * the packaged ones. Empty when none was saved.
 */
public class ApiSettingShareInfo {

    private static final String SP_NAME = "SP_API_SETTING";

    private static final String KEY_API_URL = "API_URL";
    private static final String KEY_ADMIN_URL = "ADMIN_URL";
    private static final String KEY_DOMAIN_ID = "DOMAIN_ID";

    /**
     * The single shared instance holds no state; every call goes to the preferences.
     */
    private static final ApiSettingShareInfo instance = new ApiSettingShareInfo();

    public static ApiSettingShareInfo getInstance() {
        return instance;
    }

    /**
     * Each setter writes one key and the three are stored independently, so saving only the api
     * url leaves the other two empty.
     */
    public void setApiUrl(Context context, String apiUrl) {
        PreferenceUtil.putString(context, SP_NAME, KEY_API_URL, apiUrl);
    }

    public String getApiUrl(Context context) {
        // Returns an empty string rather than null when unset, so callers test for emptiness.
        return PreferenceUtil.getString(context, SP_NAME, KEY_API_URL, "");
    }

    public void setAdminUrl(Context context, String adminUrl) {
        PreferenceUtil.putString(context, SP_NAME, KEY_ADMIN_URL, adminUrl);
    }

    public String getAdminUrl(Context context) {
        return PreferenceUtil.getString(context, SP_NAME, KEY_ADMIN_URL, "");
    }

    public void setDomainId(Context context, String domainId) {
        PreferenceUtil.putString(context, SP_NAME, KEY_DOMAIN_ID, domainId);
    }

    public String getDomainId(Context context) {
        return PreferenceUtil.getString(context, SP_NAME, KEY_DOMAIN_ID, "");
    }
}
