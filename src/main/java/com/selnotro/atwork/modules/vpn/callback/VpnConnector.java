/*
 * Two-call contract for opening a VPN connection with a context and data string, and for closing
 * it.
 */
package com.selnotro.atwork.modules.vpn.callback;

import android.content.Context;

public interface VpnConnector {

    void connect(Context context, String data);

    void disconnect();
}
