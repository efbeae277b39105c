/*
 * Turns each broadcast into a NetWorkType by asking NetworkUtil for the current type name, then
 * passes it to the single listener given at construction. The intent itself is not read.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.utils.NetworkUtil;

/**
 * Receives the system's connectivity changes and tells its listener which kind of network the
 * device is now on.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public enum NetWorkType {
        WIFI,

        MOBILE,

        NONE;

        public boolean hasNetwork() {
            // Both WIFI and MOBILE count as having a network; only NONE does not.
            return NONE != this;
        }
    }

    public interface NetworkChangeListener {
        void networkChanged(NetWorkType netWorkType);
    }

    private final NetworkChangeListener listener;

    public NetworkBroadcastReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // valueOf needs the returned name to match WIFI, MOBILE or NONE exactly; any other name
        // throws IllegalArgumentException.
        listener.networkChanged(NetWorkType.valueOf(NetworkUtil.getNetworkType(false)));
    }
}
