/*
 * Static entry point that picks the active VPN profile for the current organisation and sends
 * connect, status query, logout and teardown to the OpenVPN or Sangfor helper by profile type.
 * Most methods re-read the profile on every call: they filter the permission manager's list, then
 * take the cached selection, else the default entry, else the first entry. Credentials come from
 * the organisation settings, the login user or a per-org manual cache. The static lastClickTime
 * and inProgress fields are shared across calls to throttle repeated connection starts.
 */
package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.callback.VpnQueryCallback;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnCredentialType;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.VpnCache;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.OrgSettingsManager;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;
import com.selnotro.atwork.modules.vpn.callback.VpnConnector;
import com.selnotro.atwork.modules.vpn.connect.OpenVpnHelper;
import com.selnotro.atwork.modules.vpn.connect.SangforVpnHelper;
import com.selnotro.atwork.modules.vpn.connect.VpnHelperBase;
import com.selnotro.atwork.modules.vpn.model.VpnConfig;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * VPN管理类
 */

public class VpnManager {

    /**
     * Time in ms of the last start made through connectWithThrottle; the initial -1 puts the first
     * call outside the 3-second window.
     */
    private static long lastClickTime = -1;

    /**
     * Set true by connectWithThrottle when it starts a connection and never cleared in this class;
     * while it is true, calls within 3 seconds are dropped.
     */
    public static boolean inProgress = false;

    public static VpnConfig createProfile(VpnSettings settings) {
        VpnConfig config = VpnConfig.create();
        config.setHost(settings.mHost).setPort(settings.mPort);
        applyCredentials(settings, config);
        return config;
    }

    private static void applyCredentials(VpnSettings settings, VpnConfig config) {
        Context context = AtworkApplication.baseContext;
        // The type string is upper-cased to match the enum names; an unknown name makes valueOf
        // throw IllegalArgumentException.
        VpnCredentialType typeEnum = VpnCredentialType.valueOf(settings.mCredential.mType.toUpperCase());
        switch (typeEnum) {
            case GLOBAL:
                config.setUsername(settings.mCredential.mUsername).setPassword(settings.mCredential.mPassword);
                break;
            case USER:
                // USER prefers the login user's name and login secret; an empty secret falls back
                // to the credentials stored manually for this VPN id.
                String password = LoginUserInfo.getInstance().getLoginSecret(context);
                if (!StringUtils.isEmpty(password)) {
                    config.setUsername(LoginUserInfo.getInstance().getLoginUserUserName(context)).setPassword(password);
                } else {
                    applyStoredCredentials(context, config, settings.mId);
                }
                break;
            case OTHER:
                applyStoredCredentials(context, config, settings.mId);
                break;
            default:
                break;
        }
    }


    /**
     * Reads manual credentials keyed by the current org code (held in userId) and the VPN id; if
     * none exist, the config is left without credentials.
     */
    private static void applyStoredCredentials(Context context, VpnConfig config, String id) {
        String userId = AppSettings.getInstance().getCurrentOrgCode(context);
        VpnCache.VpnManualInfo info = VpnCache.getInstance().getManualInfo(context, userId, id);
        if (info != null) {
            config.setUsername(info.mUsername).setPassword(info.mPassword);
        }
    }


    /**
     * Returns the permission manager's own list with every IPSEC entry (type compared
     * case-insensitively) removed; matches are collected first, because removing during the
     * for-each would throw ConcurrentModificationException.
     */
    @NonNull
    public static List<VpnSettings> getVpnSettingsList() {
        List<VpnSettings> list = ChatPermissionManager.getInstance().getVpnSettings(AtworkApplication.baseContext);
        List<VpnSettings> vpnSettingsList = new ArrayList<>();
        for (VpnSettings settings : list) {
            if (VpnType.IPSEC.toString().equalsIgnoreCase(settings.mType)) {
                vpnSettingsList.add(settings);
            }
        }
        list.removeAll(vpnSettingsList);
        return list;
    }

    /**
     * Saves the login user's name with the given password under the current org code and current
     * VPN id, which is empty when no settings exist.
     */
    public static void saveUserSecret(String password) {
        Context context = AtworkApplication.baseContext;
        String userId = AppSettings.getInstance().getCurrentOrgCode(context);
        VpnCache.getInstance().saveManualInfo(context, userId, getVpnId(), VpnCache.VpnManualInfo.create()
                .setUsername(LoginUserInfo.getInstance().getLoginUserUserName(context)).setPassword(password));
    }

    public static boolean hasVpnSettings() {
        return !CollectionUtil.isEmpty(getVpnSettingsList());
    }
    /**
     * Null when there are no settings or the type is missing; otherwise the upper-cased type is
     * resolved through VpnType.lookUp.
     */
    @Nullable
    public static VpnType getVpnType() {

        VpnSettings settings = getCurrentVpnSettings();
        if (null == settings || settings.mType == null) {
            return null;
        }
        return VpnType.lookUp(settings.mType.toUpperCase());
    }

    public static String getVpnId() {
        VpnSettings settings = getCurrentVpnSettings();
        return settings != null ? settings.mId : "";
    }

    public static String getVpnName() {
        VpnSettings settings = getCurrentVpnSettings();
        return settings != null ? settings.mName : "";
    }

    @Nullable
    public static List<String> getVpnRoutes() {
        VpnSettings settings = getCurrentVpnSettings();
        return settings != null ? settings.mRoutes : null;
    }

    /**
     * 如果 vpn 配置 scopes 不为空, 根据当前的 service 的 scope 判断
     */
    public static boolean isInVpnScope(String serviceScope) {
        // False for absent settings or an empty scope list, so with an empty scope list no service
        // is ever in scope.
        VpnSettings settings = getCurrentVpnSettings();
        return hasScope(settings) && settings.mScopes.contains(serviceScope);
    }

    private static boolean hasScope(VpnSettings vpnSettings) {
        return vpnSettings != null && !CollectionUtil.isEmpty(vpnSettings.mScopes);
    }

    /**
     * Picks the VPN id cached as selected for the current org, then the first entry marked
     * default, then the first entry; null only when the filtered list is empty. Example: entries A
     * and B(default) with no cached id give B.
     */
    @Nullable
    public static VpnSettings getCurrentVpnSettings() {
        List<VpnSettings> settingsList = getVpnSettingsList();
        Context context = AtworkApplication.baseContext;
        String userId = AppSettings.getInstance().getCurrentOrgCode(context);
        VpnSettings settings = findSettingsById(context, settingsList, userId);
        if (null != settings) {
            return settings;
        }
        if (CollectionUtil.isEmpty(settingsList)) {
            return null;
        }

        for (VpnSettings s : settingsList) {
            if (s.mIsDefault) {
                return s;
            }
        }

        return settingsList.get(0);
    }

    @Nullable
    private static VpnSettings findSettingsById(Context context, List<VpnSettings> settingsList, String userId) {
        // Ids match case-insensitively; an empty cached id, or one no longer in the list, gives
        // null so the caller falls back.
        String selectedVpnId = VpnCache.getInstance().getSelectedVpn(context, userId);
        if (!StringUtils.isEmpty(selectedVpnId)) {
            for (VpnSettings settings : settingsList) {
                if (settings.mId.equalsIgnoreCase(selectedVpnId)) {
                    return settings;
                }
            }
        }
        return null;
    }

    /**
     * Switches the current org to userId; when userId is empty or already current
     * (case-insensitive), only the callback runs.
     */
    public static void connectVpn(String userId, CompletionCallback callback) {
        Context context = AtworkApplication.baseContext;
        String currentUserId = AppSettings.getInstance().getCurrentOrgCode(context);
        if (currentUserId.equalsIgnoreCase(userId) || TextUtils.isEmpty(userId)) {
            callback.onComplete();
            return;
        }

        // When VPN is enabled for the current org or flagged to open, an OpenVPN or Sangfor
        // profile hands userId and the callback to that helper's logoutWithCallback and skips the
        // switch below; the type is read from the org that is still current.
        if(ChatPermissionManager.getInstance().isVpnEnabled(currentUserId) || LoginUserInfo.getInstance().getVpnShouldOpen(context)){
            VpnType type = getVpnType();
            if (VpnType.OPENVPN == type ) {
                OpenVpnHelper.logoutWithCallback(userId, callback);
                return;
            }

            if (VpnType.SANGFOR == type) {
                SangforVpnHelper.logoutWithCallback(userId,callback);
                return;
            }
        }

        OrgSettingsManager.getInstance().switchOrg(context, userId, true);
        callback.onComplete();
    }

    /**
     * 当前 vpn 是否需要连接
     */
    public static boolean isVpnRequired(String serviceScope) {

        // Required only if VPN is enabled for the current org, the scope is listed, and the
        // configured routes are not already reachable; any failed check returns false.
        Context context = AtworkApplication.baseContext;
        String userId = AppSettings.getInstance().getCurrentOrgCode(context);
        if(!ChatPermissionManager.getInstance().isVpnEnabled(userId)){
            return false;
        }

        if (!isInVpnScope(serviceScope)) {
            return false;
        }
        if (NetworkUtil.isRoutesReachable(context, getVpnRoutes())) {
            return false;
        }
        return true;
    }

    public static void connectWithThrottle(Context context, String data, BaseVpnConnector connector) {
        // A call within 3000 ms of the last start is dropped only while inProgress is true.
        // Example: a start at t=10000 and a call at t=12000 with inProgress true returns; a call
        // at t=13500, or one with inProgress false, goes on.
        long current = System.currentTimeMillis();
        if (3000 > (current - lastClickTime)) {
            if (inProgress) {
                return;
            }
        }
        // data serves as the service scope; when no VPN is needed the connector's state is reset
        // and lastClickTime is left unchanged.
        if (!VpnManager.isVpnRequired(data)) {
            VpnHelperBase.resetVpnState(connector);
            return;
        }
        // Time and flag are recorded before startVpn, so a repeat call made during the start is
        // throttled.
        lastClickTime = current;
        inProgress = true;
        startVpn(context, connector);
    }

    /**
     * Dispatches by the current profile type; any other type, or no settings, starts nothing.
     */
    public static void startVpn(Context context ,VpnConnector vpnConnector) {
        VpnType type = getVpnType();
        if (VpnType.OPENVPN == type) {
            OpenVpnHelper.connect(context,vpnConnector);
        }else if(VpnType.SANGFOR == type){
            LogUtil.e("handleLightAppClick  SANGFOR  --> ");
            SangforVpnHelper.connect(context,vpnConnector);
        }
    }

    public static void logoutIfNeeded(Context context) {
            // The type is read again when the status answer arrives. OpenVPN logs out only after a
            // successful query; Sangfor also logs out after a failed query when the should-open
            // flag is set.
            onVpnQueryStatus(context,success -> {
                VpnType type = VpnManager.getVpnType();
                if (VpnType.OPENVPN == type) {
                    if(success){
                        OpenVpnHelper.logout(context);
                    }
                }else if(VpnType.SANGFOR == type){

                    if(success){
                        SxfVPNManager.getInstance().loginOut();
                    }else if( true == LoginUserInfo.getInstance().getVpnShouldOpen(context)){
                        SxfVPNManager.getInstance().loginOut();
                    }
                }
            });
    }

    /**
     * For types other than OpenVPN and Sangfor, the callback is not invoked here.
     */
    public static void onVpnQueryStatus(Context context,  VpnQueryCallback callback) {
        VpnType type = VpnManager.getVpnType();
        if (VpnType.OPENVPN == type) {
            OpenVpnHelper.onVpnQueryStatus(context,callback);
        }else if(VpnType.SANGFOR == type){
            SxfVPNManager.getInstance().onVpnQueryStatus(context,callback);
        }
    }

    /**
     * Runs the type-specific teardown first (OpenVPN also clears the should-open flag); the
     * VpnStatus and Sangfor listener resets then run for every type, including none.
     */
    public static void clear() {
        VpnType type = getVpnType();
        if (VpnType.OPENVPN == type) {
            OpenVpnHelper.logout(AtworkApplication.baseContext);
            LoginUserInfo.getInstance().setVpnShouldOpen(AtworkApplication.baseContext,false);
        }else if(VpnType.SANGFOR == type){
            SxfVPNManager.getInstance().clear(AtworkApplication.baseContext);
        }
        VpnStatus.aBI();
        SxfVPNManager.getInstance().resetListener();
    }

}
