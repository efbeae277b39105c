package com.selnotro.atwork.listener;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.services.ImSocketService;

public class NetworkChangeHandler implements NetworkBroadcastReceiver.NetworkChangeListener {

    @Override
    public void networkChanged(NetworkBroadcastReceiver.NetWorkType sNetWorkType) {
        // The first report only records the type, so it never reconnects.
        if(AtworkApplication.sNetWorkType == null) {
            AtworkApplication.sNetWorkType = sNetWorkType;
        }
        // Only a change of network type reconnects the IM socket.
        if (!AtworkApplication.sNetWorkType.equals(sNetWorkType)) {
            AtworkApplication.sNetWorkType = sNetWorkType;
            ImSocketService.connect(AtworkApplication.baseContext);
        }
    }
}
