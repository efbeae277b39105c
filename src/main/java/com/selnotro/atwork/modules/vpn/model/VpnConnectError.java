package com.selnotro.atwork.modules.vpn.model;

/**
 * Why a VPN login failed, as far as the engine's message tells.
 */
public enum VpnConnectError {

    USERNAME_OR_PWD_WRONG, TOO_FREQUENT, UNKNOWN
}
