// Stand-in for the Sangfor VPN SDK's wrapper: initVpn logs the account in at the gateway host:port
// and reports to the listeners what the SDK would (init success, login success or the gateway's
// failure text, logout); no tunnel is made and no traffic carried.
package com.selnotro.com.sxf_vpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.callback.VpnConnectionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnQueryCallback;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;

import standin.vpn.VpnGatewayClient;

public class SxfVPNManager {

    private static final SxfVPNManager instance = new SxfVPNManager();

    private String username, password, host;
    private int port;
    private volatile boolean connected;
    private VpnConnectionCallback statusListener;
    private VpnReLoginListener reLoginListener;

    public static SxfVPNManager getInstance() {
        return instance;
    }

    public void initAccountData(String username, String password, String host, int port) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    /**
     * false when the account data can't start the SDK; the login result comes to the listener.
     */
    public boolean initVpn() {
        if (null == host || host.isEmpty() || 0 >= port) {
            return false;
        }
        VpnConnectionCallback listener = statusListener;
        new Thread(() -> {
            try {
                String error = VpnGatewayClient.login(host, port, username, password);
                if (null != listener) {
                    listener.onInitSuccess();
                }
                connected = null == error;
                if (null != listener) {
                    if (connected) {
                        listener.onLoginSuccess();
                    } else {
                        listener.onLoginFail(error);
                    }
                }
            } catch (Exception e) {
                if (null != listener) {
                    listener.onInitFail(String.valueOf(e.getMessage()));
                }
            }
        }).start();
        return true;
    }

    public void onVpnQueryStatus(Context context, VpnQueryCallback callback) {
        boolean now = connected;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(now));
    }

    public boolean loginOut() {
        connected = false;
        if (null != statusListener) {
            statusListener.onLogout();
        }
        return true;
    }

    public void setOnVpnStatusChangeListener(VpnConnectionCallback listener) {
        statusListener = listener;
    }

    public void setOnVpnReLoginListener(VpnReLoginListener listener) {
        reLoginListener = listener;
    }

    public void clear(Context context) {
        connected = false;
        username = password = host = null;
    }

    public void resetListener() {
        statusListener = null;
        reLoginListener = null;
    }
}
