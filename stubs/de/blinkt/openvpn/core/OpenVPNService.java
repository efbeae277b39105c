// Stand-in for ics-openvpn's OpenVPNService: only the stop call the app binds for.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNService extends Service {

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean fu(boolean replaceConnection) {
            boolean wasConnected = VpnStatus.isConnected();
            // No process is stopped, unlike ics-openvpn; only the shared state changes.
            VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
            return wasConnected;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
