/*
 * Keeps domain settings and the app profile as JSON strings in one shared preferences file, with
 * each key suffixed by AppConfig2.DOMAIN_ID. The save methods store the given strings unchanged,
 * and the getters read them back and parse them with JsonUtil, returning null when nothing is
 * stored. clearSettings empties the whole file, entries for every domain id included.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.AppProfile;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class DomainSettingsManager2 {

    /**
     * Created when the class loads, so the null check in getInstance only acts if this field is
     * later set to null.
     */
    private static DomainSettingsManager2 instance = new DomainSettingsManager2();

    public static DomainSettingsManager2 getInstance() {
        synchronized(TAG) {
            if(null == instance) {
                instance = new DomainSettingsManager2();
            }

            return instance;
        }
    }

    /**
     * The string is stored as given and must be JSON that getDomainSettings can parse into
     * DomainSettings.
     */
    public void saveDomainSettings(Context context, String str) {
        PreferenceUtil.putString(context, "SP_DOMAIN_SETTINGS_FILE", getDomainSettingsKey(), str);
    }

    public void saveAppProfile(Context context, String str) {
        PreferenceUtil.putString(context, "SP_DOMAIN_SETTINGS_FILE", getAppProfileKey(), str);
    }


    @NonNull
    private String getDomainSettingsKey() {
        // The key carries AppConfig2.DOMAIN_ID, so each domain keeps its own entry and changing
        // domainId switches which saved data is read and written.
        return "DOMAIN_SETTINGS_DATA_" + AppConfig2.DOMAIN_ID;
    }


    /**
     * For DOMAIN_ID "7", the key is "APP_PROFILE_DATA_7".
     */
    private String getAppProfileKey() {
        return "APP_PROFILE_DATA_" + AppConfig2.DOMAIN_ID;
    }

    /**
     * 获取应用设置信息
     */
    public DomainSettings getDomainSettings(Context context) {
        // A missing key yields the empty default, which leads to the null return.
        String domainSettingStr = PreferenceUtil.getString(context, "SP_DOMAIN_SETTINGS_FILE", getDomainSettingsKey(), "");

        if (!StringUtils.isEmpty(domainSettingStr)) {
            return JsonUtil.fromJson(domainSettingStr, DomainSettings.class);
        }

        return null;
    }

    public AppProfile getAppProfile(Context context) {
        String domainSettingStr = PreferenceUtil.getString(context, "SP_DOMAIN_SETTINGS_FILE", getAppProfileKey(), "");

        if(!StringUtils.isEmpty(domainSettingStr)) {
            return JsonUtil.fromJson(domainSettingStr, AppProfile.class);
        }

        return null;

    }


    public void clearSettings(Context context) {
        // Removes every key in the file, for all domain ids, not just the current one.
        PreferenceUtil.clear(context, "SP_DOMAIN_SETTINGS_FILE");
    }

    private static final String TAG = "f";
}
