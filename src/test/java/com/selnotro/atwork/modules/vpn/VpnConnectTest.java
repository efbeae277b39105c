package com.selnotro.atwork.modules.vpn;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.VpnCache;
import com.selnotro.atwork.manager.OrgSettingsManager;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.manager.BaseVpnConnector;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The on-demand VPN of a service in the VPN's scope, by the org's VPN settings from the backend
 * (a Sangfor VPN whose account the user enters), against the backend acting as the VPN gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void aWrongPasswordShowsTheWrongPasswordMessageAndTheRightOneConnects() {
        session.loginAlice();
        AppSettings.getInstance().setCurrentOrgCode(session.context, "demo-org");
        OrgSettingsManager.getInstance().loadOrgSettings(session.context, -1);
        await(() -> null != OrganizationSettingsManager.getInstance().orgSettingsMap
                && null != OrganizationSettingsManager.getInstance().getOrgSettings("demo-org"));
        assertEquals(VpnType.SANGFOR, VpnManager.getVpnType());
        assertTrue(VpnManager.isVpnRequired("vpn-demo"));

        VpnCache.getInstance().saveManualInfo(session.context, "demo-org", "vpn-demo",
                VpnCache.VpnManualInfo.create().setUsername("alice").setPassword("not-the-vpn-password"));
        Activity screen = Robolectric.buildActivity(VpnListActivity.class).setup().get();
        BaseVpnConnector connector = new BaseVpnConnector() {
            @Override
            public void disconnect() {
            }
        };
        VpnManager.connectWithThrottle(screen, "vpn-demo", connector);
        await(() -> ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_content);
        assertEquals(screen.getString(R.string.vpn_username_or_pwd_not_valid), content.getText().toString());
        assertFalse(LoginUserInfo.getInstance().getVpnShouldOpen(session.context));
        assertFalse(VpnManager.inProgress);

        VpnCache.getInstance().saveManualInfo(session.context, "demo-org", "vpn-demo",
                VpnCache.VpnManualInfo.create().setUsername("alice").setPassword("alice-vpn"));
        VpnManager.connectWithThrottle(screen, "vpn-demo", connector);
        await(() -> LoginUserInfo.getInstance().getVpnShouldOpen(session.context));
    }

    @Test
    public void anOvpnFileIsImportedAndItsProfileConnectsThroughTheStatusCallbacks() throws Exception {
        session.loginAlice();
        java.io.File file = new java.io.File(session.context.getFilesDir(), "demo.ovpn");
        try (java.io.FileWriter out = new java.io.FileWriter(file)) {
            out.write("client\ndev tun\nremote 127.0.0.1 " + session.standIns.backend.port() + "\n"
                    + "<auth-user-pass>\nalice\nalice-vpn\n</auth-user-pass>\n<ca>\n-----BEGIN CERTIFICATE-----\n-----END CERTIFICATE-----\n</ca>\n");
        }
        com.selnotro.atwork.modules.vpn.manager.VpnProfileImporter importer = new com.selnotro.atwork.modules.vpn.manager.VpnProfileImporter();
        importer.importFile(file.getAbsolutePath(), "media-ovpn");
        de.blinkt.openvpn.VpnProfile profile = de.blinkt.openvpn.core.ProfileManager.get(session.context, "media-ovpn");
        assertEquals("127.0.0.1", profile.mServerName);
        assertEquals("alice", profile.mUsername);
        assertTrue(de.blinkt.openvpn.VpnProfile.isEmbedded(profile.mCaFilename));

        java.util.concurrent.atomic.AtomicBoolean connected = new java.util.concurrent.atomic.AtomicBoolean();
        de.blinkt.openvpn.core.VpnStatus.b(new com.selnotro.atwork.modules.vpn.callback.VpnStatusListener(new com.selnotro.atwork.infrastructure.callback.VpnConnectionCallback() {
            public void onInitFail(String info) { }
            public void onInitSuccess() { }
            public void onLoginFail(String info) { }
            public void onLoginSuccess() { connected.set(true); }
            public void onLogout() { }
            public void onOffline() { }
        }, null));
        android.content.Intent launch = new android.content.Intent(session.context, de.blinkt.openvpn.LaunchVPN.class)
                .putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        Robolectric.buildActivity(de.blinkt.openvpn.LaunchVPN.class, launch).create();
        await(connected::get);
        assertTrue(de.blinkt.openvpn.core.VpnStatus.isConnected());
        de.blinkt.openvpn.core.VpnStatus.aBI();
    }
}
