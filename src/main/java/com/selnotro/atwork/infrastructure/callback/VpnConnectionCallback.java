package com.selnotro.atwork.infrastructure.callback;

/**
 * Results of a VPN start: the engine's init, its login, and the end of the tunnel.
 */
public interface VpnConnectionCallback {

    void onInitFail(String info);

    void onInitSuccess();

    void onLoginFail(String info);

    void onLoginSuccess();

    void onLogout();

    void onOffline();
}
