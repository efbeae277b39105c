/*
 * Keeps the current organization's settings in OrganizationSettingsManager.orgSettingsMap by
 * loading the locally saved map first and then asking the server. A map that comes back replaces
 * it and triggers an ORG_SETTINGS_CHANGE local broadcast. refreshOrgSettingsIfStale limits
 * refreshes with the shared lastRefreshTime, and switching or resetting the organization clears
 * ads, cached organization data and, unless logging out, the app center cache before settings are
 * loaded again. updateOrgTheme edits the in-memory settings and writes the whole map back.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.request.OrganizationSettingsLoader;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.UserPrefs;
import com.selnotro.atwork.modules.aboutme.fragment.MeFragment;
import com.selnotro.atwork.modules.advertisement.manager.AdvertisementCache;
import com.selnotro.atwork.modules.advertisement.manager.AdvertisementManager;
import com.selnotro.atwork.modules.app.manager.AppCacheManager;
import com.selnotro.atwork.modules.behavior.manager.BehaviorManager;
import com.selnotro.theme.model.ThemeType;
import com.google.gson.Gson;

import java.util.Map;

public class OrgSettingsManager {

    /**
     * Created eagerly when the class loads.
     */
    private static OrgSettingsManager instance = new OrgSettingsManager();

    public static OrgSettingsManager getInstance() {
        return instance;
    }

    /**
     * Skips the load when the last refresh was under 120 s ago, unless lastOperationTime is -1.
     * For example, a refresh 60 s ago with lastOperationTime 5 is skipped, while one 130 s ago
     * loads. The time is stamped once the load has started, not when it finishes.
     */
    public void refreshOrgSettingsIfStale(Context context, long lastOperationTime) {
        long now = System.currentTimeMillis();

        if (now - OrganizationSettingsManager.lastRefreshTime < 120000 && lastOperationTime != -1) {
            return;
        }

        loadOrgSettings(context, lastOperationTime);
        OrganizationSettingsManager.lastRefreshTime = now;
    }

    /**
     * 切换企业后通知从当前企业版本号获取服务器数据
     */
    public void switchOrg(Context context, String orgCode, boolean needClearLocalData) {
        resetOrgData(context, orgCode, false, needClearLocalData);
    }

    /**
     * Records the new organization code, clears organization-scoped ads, saved settings and cached
     * data, and refreshes the Me page. It then loads settings with 0, or sets the map to null when
     * there is no organization code.
     */
    public void resetOrgData(Context context, String orgCode, boolean isLogout, boolean isSaveOrg) {
        BehaviorManager.getInstance().onUserChanged(orgCode);
        AppSettings.getInstance().setCurrentOrgCode(context, orgCode);

        //需要栈清空相关广告
        AdvertisementManager.getInstance().clearAdvertisements(context, orgCode);
        AdvertisementCache.instance.clear();

        //清除离开后存储的当前企业设置数据
        AppSettings.getInstance().removeOrgSettings(context, orgCode);
        // 清除企业化相关缓存
        OrgDataCache.getInstance().reset(orgCode, null);

        if (!isLogout) {
            // 清除app中心缓存
            AppCacheManager.clearCache();
        }

        //更新MeFragment数据
        MeFragment.refresh();

        if (TextUtils.isEmpty(orgCode)) {
            OrganizationSettingsManager.getInstance().orgSettingsMap = null;
        } else {
            // Passing 0 rather than -1 makes the loader request the stored settings version.
            loadOrgSettings(context, 0);
        }
    }

    public void loadOrgSettings(@NonNull Context context, @NonNull long lastDataManipulateTime) {
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);

        // The locally saved map is put in place first, so readers have settings while the request
        // is pending.
        Map<String, OrganizationSettings> oldSettings = AppSettings.getInstance().loadLocalOrgSettings(context);
        OrganizationSettingsManager.getInstance().orgSettingsMap = oldSettings;

        // When lastDataManipulateTime is -1 the request carries -1 as its version; any other
        // value, including 0, sends the stored settings version.
        long version = -1;
        if (lastDataManipulateTime != -1) {
            version = OrganizationSettingsManager.getInstance().getSettingsVersion();
        }

        OrganizationSettingsLoader.getInstance().loadOrganizationSettings(context, userId, version, new OrganizationSettingsLoader.OrganizationSettingsCallback() {
            @Override
            public void onOrganizationSettings(Map<String, OrganizationSettings> settingsMap, String errorMessage) {
                // A failed load hands back the locally cached map, so the local copy stays; the
                // map is null only when nothing was ever cached.
                OrganizationSettingsManager.getInstance().orgSettingsMap = settingsMap;

                if (null == settingsMap) {
                    UserPrefs.getInstance().saveErrorMessage(context, errorMessage);
                } else {
                    Intent intent = new Intent("ORG_SETTINGS_CHANGE");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * When orgId has no settings, nothing is changed, but the current map is still serialized and
     * saved. Otherwise a missing ThemeSettings is created, and the colour is stored with the
     * SYSTEM theme type.
     */
    public void updateOrgTheme(Context context, String orgId, String color) {
        OrganizationSettings settings = OrganizationSettingsManager.getInstance().getOrgSettings(orgId);
        if (settings != null) {
            ThemeSettings themeSettings = settings.themeSettings;
            if (themeSettings == null) {
                themeSettings = new ThemeSettings();

                settings.themeSettings = themeSettings;
            }
            themeSettings.themeColor = color;
            themeSettings.mType = ThemeType.SYSTEM.toString();
        }

        AppSettings.getInstance().saveOrgSettings(context, new Gson().toJson(OrganizationSettingsManager.getInstance().orgSettingsMap));
    }
}
