/*
 * Drives the app's VPN flows end to end under Robolectric against the session's local backend. The
 * flows covered are connecting to the org's Sangfor VPN with a cached manual account, building a
 * profile from the user's saved secret, importing an .ovpn file and launching it, logging the VPN
 * out on an org switch, and toggling it from the Me tab. Each test starts from a login made
 * through the session rule, and most then load the demo org's settings before touching VpnManager.
 * Outcomes are read from shared singletons (LoginUserInfo's vpn-should-open flag,
 * VpnManager.inProgress, the latest shown dialog) and polled with await, so each step waits for
 * the asynchronous work the one before started.
 */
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

    /**
     * The rule gives each test its own context and backend; session.context and session.standIns
     * used below both come from it.
     */
    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void aWrongPasswordShowsTheWrongPasswordMessageAndTheRightOneConnects() {
        // The helper waits until the demo org's settings are cached, so the two checks below run
        // against its loaded VPN entry: type Sangfor, and required for vpn-demo.
        aliceInTheDemoOrgWithItsSettings();
        assertEquals(VpnType.SANGFOR, VpnManager.getVpnType());
        assertTrue(VpnManager.isVpnRequired("vpn-demo"));

        // The manual account is keyed by org code and VPN id; this password is the one the connect
        // attempt must reject.
        VpnCache.getInstance().saveManualInfo(session.context, "demo-org", "vpn-demo",
                VpnCache.VpnManualInfo.create().setUsername("alice").setPassword("not-the-vpn-password"));
        Activity screen = Robolectric.buildActivity(VpnListActivity.class).setup().get();
        // A connector with an empty disconnect, reused for the second attempt; results are read
        // only from the dialog and the shared flags.
        BaseVpnConnector connector = new BaseVpnConnector() {
            @Override
            public void disconnect() {
            }
        };
        VpnManager.connectWithThrottle(screen, "vpn-demo", connector);
        // The rejection arrives asynchronously, so the wait requires the latest dialog to be an
        // AtworkAlertDialog that is showing before its content is read.
        await(() -> ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_content);
        assertEquals(screen.getString(R.string.vpn_username_or_pwd_not_valid), content.getText().toString());
        // After the rejected login the should-open flag is still false and inProgress is false, so
        // the retry below starts from an idle manager.
        assertFalse(LoginUserInfo.getInstance().getVpnShouldOpen(session.context));
        assertFalse(VpnManager.inProgress);

        // The cached account is overwritten with the right password, and connecting again through
        // the same screen and connector must end with the should-open flag set.
        VpnCache.getInstance().saveManualInfo(session.context, "demo-org", "vpn-demo",
                VpnCache.VpnManualInfo.create().setUsername("alice").setPassword("alice-vpn"));
        VpnManager.connectWithThrottle(screen, "vpn-demo", connector);
        await(() -> LoginUserInfo.getInstance().getVpnShouldOpen(session.context));
    }

    @Test
    public void theUsersSavedVpnSecretIsTheAccountHerVpnConnectsWith() {
        aliceInTheDemoOrgWithItsSettings();
        // Only the password is passed here; the test expects the profile built from the current
        // VPN settings to pair it with alice as username.
        VpnManager.saveUserSecret("alice-vpn");
        com.selnotro.atwork.modules.vpn.model.VpnConfig profile = VpnManager.createProfile(VpnManager.getCurrentVpnSettings());
        assertEquals("alice", profile.mUsername);
        assertEquals("alice-vpn", profile.mPassword);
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
        // The file is imported under the name media-ovpn, the same key ProfileManager.get looks
        // the profile up by below.
        importer.importFile(file.getAbsolutePath(), "media-ovpn");
        de.blinkt.openvpn.VpnProfile profile = de.blinkt.openvpn.core.ProfileManager.get(session.context, "media-ovpn");
        assertEquals("127.0.0.1", profile.mServerName);
        assertEquals("alice", profile.mUsername);
        // isEmbedded on the CA filename checks that the certificate was kept inline in the profile
        // rather than referenced as a separate file.
        assertTrue(de.blinkt.openvpn.VpnProfile.isEmbedded(profile.mCaFilename));

        // An AtomicBoolean so that the callback can set a value the await lambda then reads.
        java.util.concurrent.atomic.AtomicBoolean connected = new java.util.concurrent.atomic.AtomicBoolean();
        // Only onLoginSuccess records anything; the other callbacks are empty, so a failed connect
        // shows up as the await below never ending.
        de.blinkt.openvpn.core.VpnStatus.b(new com.selnotro.atwork.modules.vpn.callback.VpnStatusListener(new com.selnotro.atwork.infrastructure.callback.VpnConnectionCallback() {
            public void onInitFail(String info) { }
            public void onInitSuccess() { }
            public void onLoginFail(String info) { }
            public void onLoginSuccess() { connected.set(true); }
            public void onLogout() { }
            public void onOffline() { }
        }, null));
        // The profile is passed to LaunchVPN by its UUID string in the shortcut extra, and only
        // create() is run on the activity.
        android.content.Intent launch = new android.content.Intent(session.context, de.blinkt.openvpn.LaunchVPN.class)
                .putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        Robolectric.buildActivity(de.blinkt.openvpn.LaunchVPN.class, launch).create();
        // The wait ends on the callback; isConnected then confirms VpnStatus reports the same
        // state.
        await(connected::get);
        assertTrue(de.blinkt.openvpn.core.VpnStatus.isConnected());
        de.blinkt.openvpn.core.VpnStatus.aBI();
    }

    @Test
    public void switchingTheOrgFromTheInviteScreenLogsTheVpnOut() {
        aliceInTheDemoOrgWithItsSettings();
        // Connects with the right account first so the org switch below has a live VPN session to
        // end.
        VpnCache.getInstance().saveManualInfo(session.context, "demo-org", "vpn-demo",
                VpnCache.VpnManualInfo.create().setUsername("alice").setPassword("alice-vpn"));
        Activity screen = Robolectric.buildActivity(VpnListActivity.class).setup().get();
        VpnManager.connectWithThrottle(screen, "vpn-demo", new BaseVpnConnector() {
            @Override
            public void disconnect() {
            }
        });
        await(() -> LoginUserInfo.getInstance().getVpnShouldOpen(session.context));

        // Two orgs are cached with a relationship for u-alice so the invite screen's switch picker
        // has a second choice: demo-org is built first and other-org second.
        java.util.List<com.selnotro.atwork.infrastructure.model.orgization.Organization> orgs = new java.util.ArrayList<>();
        for (String code : new String[]{"demo-org", "other-org"}) {
            com.selnotro.atwork.infrastructure.model.orgization.Organization org = new com.selnotro.atwork.infrastructure.model.orgization.Organization();
            org.mOrgCode = code;
            org.mName = code;
            orgs.add(org);
        }
        com.selnotro.atwork.data.cache.OrgCacheManager.getInstance().saveOrganizations(orgs);
        com.selnotro.atwork.data.cache.OrgCacheManager.getInstance().saveRelationships(com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship.createList("u-alice", 0, orgs));
        Activity invite = Robolectric.buildActivity(com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity.class).setup().get();
        invite.findViewById(R.id.tv_switch).performClick();
        // Waits for the org picker to be showing; the item click on the next line at position 1
        // picks other-org, the second org built above.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        // Once the current org code reads other-org, the should-open flag must already be cleared.
        await(() -> "other-org".equals(AppSettings.getInstance().getCurrentOrgCode(session.context)));
        assertFalse(LoginUserInfo.getInstance().getVpnShouldOpen(session.context));
        java.util.concurrent.atomic.AtomicReference<Boolean> connected = new java.util.concurrent.atomic.AtomicReference<>();
        // onVpnQueryStatus answers through a callback, so the reference starts null, the await
        // waits for any answer, and only then is it asserted to be false.
        com.selnotro.com.sxf_vpn.SxfVPNManager.getInstance().onVpnQueryStatus(session.context, connected::set);
        await(() -> null != connected.get());
        assertFalse(connected.get());
    }

    /** The VPN switch of Alice's Me tab, as she taps it. */
    /** Alice logged in, in the demo org, whose settings (with its VPN) have loaded. */
    private void aliceInTheDemoOrgWithItsSettings() {
        session.loginAlice();
        AppSettings.getInstance().setCurrentOrgCode(session.context, "demo-org");
        // Loads settings for the org set on the line above; the await checks the map is non-null
        // before asking it for demo-org's entry.
        OrgSettingsManager.getInstance().loadOrgSettings(session.context, -1);
        await(() -> null != OrganizationSettingsManager.getInstance().orgSettingsMap
                && null != OrganizationSettingsManager.getInstance().getOrgSettings("demo-org"));
    }

    /**
     * Finds the Me tab row that carries the VPN switch. The list is measured and laid out at a
     * fixed 480 by 1600 first because a ListView creates its child views only during layout. Each
     * child index i maps to adapter position first-visible plus i, and a row matches when that
     * position is in range, its item type is VPN_OPEN and the child is a MeFunctionsItemView.
     * Returns null while no such row exists, which lets callers use it as an await condition.
     */
    private static com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView vpnRow(android.widget.ListView rows) {
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter adapter = (com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter) rows.getAdapter();
        for (int i = 0; i < rows.getChildCount(); i++) {
            int position = rows.getFirstVisiblePosition() + i;
            if (position < adapter.getCount() && com.selnotro.atwork.modules.aboutme.model.ListItemType.VPN_OPEN == adapter.getAboutMeItem(position).type
                    && rows.getChildAt(i) instanceof com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView) {
                return (com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView) rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Alice logged in on the login screen, with her VPN account saved, on the Me tab of her main screen. */
    private org.robolectric.android.controller.ActivityController<com.selnotro.atwork.modules.main.activity.MainActivity> aliceOnHerMeTab() throws Exception {
        // Goes through the real login screen rather than session.loginAlice, then builds
        // MainActivity from the intent the login screen started.
        Activity login = com.selnotro.atwork.AppLauncher.launch();
        com.selnotro.atwork.modules.login.LoginFlowTest.typeAndTapLogin(login, "alice", "alice-secret");
        await(login::isFinishing);
        org.robolectric.android.controller.ActivityController<com.selnotro.atwork.modules.main.activity.MainActivity> main = Robolectric.buildActivity(
                com.selnotro.atwork.modules.main.activity.MainActivity.class, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()).setup();
        // The account for vpn-demo is cached after the main screen is up and before the Me tab
        // opens, so the switch tapped later finds alice's credentials.
        VpnCache.getInstance().saveManualInfo(session.context, "demo-org", "vpn-demo",
                VpnCache.VpnManualInfo.create().setUsername("alice").setPassword("alice-vpn"));
        await(() -> null != OrganizationSettingsManager.getInstance().getOrgSettings("demo-org"));
        // The Me tab is reached by clicking the bottom-bar view tagged TAB_ME; the VPN row is then
        // awaited because the list fills asynchronously.
        main.get().getBottomBar().findViewWithTag(com.selnotro.atwork.modules.main.activity.MainActivity.TAB_ME).performClick();
        await(() -> null != vpnRow(main.get().findViewById(R.id.me_function_list)));
        return main;
    }

    @Test
    public void theMeTabsVpnSwitchConnectsAndDisconnects() throws Exception {
        com.selnotro.atwork.modules.main.activity.MainActivity main = aliceOnHerMeTab().get();
        android.widget.ListView rows = main.findViewById(R.id.me_function_list);

        // Each tap is followed by two waits, first the shared flag and then the switch state.
        // vpnRow is looked up again each time rather than reusing the earlier row view.
        vpnRow(rows).vpnSwitch.performClick();
        await(() -> LoginUserInfo.getInstance().getVpnShouldOpen(session.context));
        await(() -> null != vpnRow(rows) && vpnRow(rows).vpnSwitch.isChecked());

        vpnRow(rows).vpnSwitch.performClick();
        await(() -> !LoginUserInfo.getInstance().getVpnShouldOpen(session.context));
        await(() -> null != vpnRow(rows) && !vpnRow(rows).vpnSwitch.isChecked());
    }

    @Test
    public void afterHerMainScreenIsGoneItsMeTabTakesNoVpnStatus() throws Exception {
        // Keeps the controller, not just the activity, so the main screen can be driven through
        // pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<com.selnotro.atwork.modules.main.activity.MainActivity> main = aliceOnHerMeTab();
        vpnRow(main.get().findViewById(R.id.me_function_list)).vpnSwitch.performClick();
        await(() -> LoginUserInfo.getInstance().getVpnShouldOpen(session.context));

        main.pause().stop().destroy();
        // A not-connected status is pushed after destroy and the main looper is drained; the
        // should-open flag must still be true, showing the destroyed Me tab did not act on it.
        de.blinkt.openvpn.core.VpnStatus.updateState("NOPROCESS", "", de.blinkt.openvpn.core.ConnectionStatus.LEVEL_NOTCONNECTED);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(LoginUserInfo.getInstance().getVpnShouldOpen(session.context));
        de.blinkt.openvpn.core.VpnStatus.aBI();
    }
}
