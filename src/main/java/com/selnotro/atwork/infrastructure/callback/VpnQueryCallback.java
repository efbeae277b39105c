package com.selnotro.atwork.infrastructure.callback;

/**
 * Answer to a VPN status query: whether the tunnel is up.
 */
public interface VpnQueryCallback {

    void onResult(boolean connected);
}
