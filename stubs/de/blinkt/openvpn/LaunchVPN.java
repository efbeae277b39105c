// Stand-in for ics-openvpn's LaunchVPN: starts the profile named by its UUID extra and reports the
// states the engine would (CONNECTED, AUTH_FAILED, NOPROCESS) after a login at the profile's remote;
// no tunnel is made.
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import standin.vpn.VpnGatewayClient;

public class LaunchVPN extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("de.blinkt.openvpn.shortcutProfileUUID");
        VpnProfile profile = ProfileManager.getByUuid(uuid);
        finish();
        if (null == profile) {
            VpnStatus.updateState("NOPROCESS", "no profile", ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        new Thread(() -> {
            try {
                String error = VpnGatewayClient.login(profile.mServerName, profile.mServerPort, profile.mUsername, profile.mPassword);
                if (null == error) {
                    VpnStatus.updateState("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
                } else {
                    VpnStatus.updateState("AUTH_FAILED", error, ConnectionStatus.LEVEL_AUTH_FAILED);
                }
            } catch (Exception e) {
                VpnStatus.updateState("NOPROCESS", String.valueOf(e.getMessage()), ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }).start();
    }
}
