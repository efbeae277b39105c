/*
 * Holds a VPN host, port, username and password, filled through chained setters that each assign
 * one public field and return the same instance, starting from create().
 */
package com.selnotro.atwork.modules.vpn.model;

public class VpnConfig {

    public String host;
    public int port;

    public static VpnConfig create() {
        return new VpnConfig();
    }


    public String mUsername;

    public String mPassword;

    public VpnConfig setUsername(String username) {
        this.mUsername = username;
        return this;
    }

    public VpnConfig setPassword(String password) {
        this.mPassword = password;
        return this;
    }

    public VpnConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public VpnConfig setPort(int port) {
        this.port = port;
        return this;
    }
}
