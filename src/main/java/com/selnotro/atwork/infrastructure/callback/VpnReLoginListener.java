package com.selnotro.atwork.infrastructure.callback;

/**
 * The VPN engine logging in again by itself after the tunnel dropped.
 */
public interface VpnReLoginListener {

    void onReLoginStart();

    void onReLoginSuccess();

    void onReLoginFail();
}
