/*
 * Abstract VpnConnector whose connect only passes the context and data string to
 * VpnHelperBase.showConnectError; subclasses supply disconnect and may override connect.
 */
package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;

import com.selnotro.atwork.modules.vpn.callback.VpnConnector;
import com.selnotro.atwork.modules.vpn.connect.VpnHelperBase;

public abstract class BaseVpnConnector implements VpnConnector {

    @Override
    public void connect(Context context, String url) {
        VpnHelperBase.showConnectError(context, url);
    }
}
