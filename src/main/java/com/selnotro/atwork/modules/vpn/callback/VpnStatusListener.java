/*
 * Turns the state strings passed to a into calls on two listeners. Connection outcomes go to the
 * VpnConnectionCallback, and reconnect progress goes to the VpnReLoginListener. The instance
 * remembers whether it has already seen a connection, so the first CONNECTED counts as a login and
 * later ones count as a finished reconnect. mg ignores its message, and states that no case
 * handles are only logged.
 */
package com.selnotro.atwork.modules.vpn.callback;

import com.selnotro.atwork.infrastructure.callback.VpnConnectionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * OpenVPN的主要回调
 */

public class VpnStatusListener implements VpnStatus.c {

    private VpnConnectionCallback connectListener;
    private VpnReLoginListener statusListener;

    /**
     * Set on the first CONNECTED and never cleared, so this instance treats every later CONNECTED
     * as a re-login; only a new listener reports a first login again.
     */
    private boolean connectedOnce = false;


    public VpnStatusListener(VpnConnectionCallback connectListener, VpnReLoginListener statusListener) {
        this.connectListener = connectListener;
        this.statusListener = statusListener;
    }

    @Override
    public void mg(String msg) {
    }

    @Override
    public void a(String state,  String msg,
                                         int resId, ConnectionStatus level) {
        LogUtil.e("OpenVPN", "state === > " + state);
        LogUtil.e("OpenVPN", "ConnectionStatus === > " + level);
        LogUtil.e("OpenVPN", msg);

        // A switch on a String throws NullPointerException for a null state; VPN_GENERATE_CONFIG
        // and unlisted states get only the log lines above.
        switch (state) {
            // 连接 为 CONNECTED
            // RECONNECTING Openvpn 在执行内部重连
            // 断开 为 DISCONNECTED
            case "CONNECTED":
                if (!connectedOnce) {
                    connectListener.onLoginSuccess();
                    connectedOnce = true;
                } else {
                    statusListener.onReLoginSuccess();
                }
                break;
            // DISCONNECTED, EXITING and NOPROCESS all end in onLogout, and none of them resets
            // connectedOnce.
            case "DISCONNECTED":
                connectListener.onLogout();
                break;
            case "RECONNECTING":
                statusListener.onReLoginStart();
                break;
            case "EXITING":
                connectListener.onLogout();
                break;
            case "NOPROCESS":
                connectListener.onLogout();
                break;
            case "NONETWORK":
                connectListener.onOffline();
                break;
            case "AUTH_FAILED":
                connectListener.onLoginFail(msg);
                break;
            case "VPN_GENERATE_CONFIG":
                break;
        }
    }
}
