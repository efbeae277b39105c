/*
 * Stores per-user VPN choices in shared preferences: the VPN selected for a given setting, and
 * manually entered credentials for a setting and VPN pair, kept as JSON. Each method first reads
 * the logged-in user's name, so entries go into that user's own preference file. Callers reach it
 * through a lazily created singleton.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class VpnCache extends AppSettings {

    private static VpnCache instance = null;

    public static VpnCache getInstance() {
        // Creation happens under sLock, so concurrent first calls all receive the same instance.
        synchronized (sLock) {
            if (instance == null) {
                instance = new VpnCache();
            }
            return instance;
        }
    }

    /**
     * Overwrites any VPN previously saved for this setting by the same user.
     */
    public void saveSelectedVpn(Context ctx, String vpnSetting, String vpn) {
        String userName = LoginUserInfo.getInstance().getLoginUserUserName(ctx);
        PreferenceUtil.putString(ctx, getPersonalSpName(userName), selectedKey(vpnSetting), vpn);
    }

    public String getSelectedVpn(Context ctx, String vpnSetting) {
        String userName = LoginUserInfo.getInstance().getLoginUserUserName(ctx);
        return PreferenceUtil.getString(ctx, getPersonalSpName(userName), selectedKey(vpnSetting));
    }

    public void saveManualInfo(Context ctx, String vpnSetting, String vpn, VpnManualInfo vpnManualInfo) {
        String userName = LoginUserInfo.getInstance().getLoginUserUserName(ctx);
        String json = JsonUtil.toJson(vpnManualInfo);

        // Replaces any earlier credentials stored for the same setting and VPN.
        PreferenceUtil.putString(ctx, getPersonalSpName(userName), manualInfoKey(vpnSetting, vpn), json);
    }

    @Nullable
    public VpnManualInfo getManualInfo(Context ctx, String vpnSetting, String vpn) {
        String userName = LoginUserInfo.getInstance().getLoginUserUserName(ctx);
        String json = PreferenceUtil.getString(ctx, getPersonalSpName(userName), manualInfoKey(vpnSetting, vpn));

        // A missing or empty entry yields null instead of being passed to the JSON parser.
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        return JsonUtil.fromJson(json, VpnManualInfo.class);
    }


    private String selectedKey(String vpnSetting) {
        return "vpn_selected_" + vpnSetting;
    }

    private String manualInfoKey(String vpnSetting, String vpn) {
        // Example: setting "office" with VPN "main" gives the key "vpn_manual_info_office_main".
        return "vpn_manual_info_" + vpnSetting + "_" + vpn;
    }


    public static class VpnManualInfo {

        public String mUsername;
        public String mPassword;

        public static VpnManualInfo create() {
            return new VpnManualInfo();
        }

        /**
         * The setters return this, so calls chain after create().
         */
        public VpnManualInfo setUsername(String username) {
            mUsername = username;
            return this;
        }

        public VpnManualInfo setPassword(String password) {
            mPassword = password;
            return this;
        }
    }
}
