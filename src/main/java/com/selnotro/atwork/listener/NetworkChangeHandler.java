package com.selnotro.atwork.listener;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.services.ImSocketService;

public class NetworkChangeHandler implements NetworkBroadcastReceiver.NetworkChangeListener {

    @Override
    public void networkChanged(NetworkBroadcastReceiver.NetWorkType netWorkType) {
        // The first report only records the type, so it never reconnects.
        if(AtworkApplication.sNetWorkType == null) {
            AtworkApplication.sNetWorkType = netWorkType;
        }
        // Only a change of network type reconnects the IM socket.
        if (!AtworkApplication.sNetWorkType.equals(netWorkType)) {
            AtworkApplication.sNetWorkType = netWorkType;
            ImSocketService.connect(AtworkApplication.baseContext);
        }
    }
}
