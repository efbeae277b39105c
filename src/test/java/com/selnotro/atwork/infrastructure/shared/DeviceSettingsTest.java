/*
 * The tests change AppConfig2.DOMAIN_ID and the login user between reads to show what each store
 * is keyed by. Domain settings follow the domain id, while VPN choices follow the user, the
 * organization and the VPN id. Both stores are singletons reached through getInstance with the
 * application context.
 */
package com.selnotro.atwork.infrastructure.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Domain settings and VPN choices the device keeps in shared preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceSettingsTest {

    /**
     * JSON with one value for each field the first test reads through DomainSettings getters.
     * watermark_mode comes back as the raw string.
     */
    private static final String SETTINGS = "{\"media_timeout\":30,\"email_enabled\":true,\"watermark_mode\":\"customer\",\"burn_enabled\":true}";

    private Context context;
    private String domainBefore;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // DOMAIN_ID is a static field shared across tests, so it is saved here and put back in
        // tearDown.
        domainBefore = AppConfig2.DOMAIN_ID;
        AppConfig2.DOMAIN_ID = "domain-a";
    }

    @After
    public void tearDown() {
        AppConfig2.DOMAIN_ID = domainBefore;
    }

    private void loginAs(String username) {
        // Sets the basic login record under domain-a with the user id "id-" plus the name. The VPN
        // test switches this record to hide the other user's entries.
        LoginUserInfo.getInstance().setLoginUserBasic(context, "id-" + username, "domain-a", null, username, username, "");
    }

    @Test
    public void savedDomainSettingsAreReadBackForTheirDomainUntilCleared() {
        DomainSettingsManager2 manager = DomainSettingsManager2.getInstance();
        assertNull(manager.getDomainSettings(context));

        manager.saveDomainSettings(context, SETTINGS);
        manager.saveAppProfile(context, "{}");

        DomainSettings settings = manager.getDomainSettings(context);
        assertEquals(30, settings.getMediaTimeout());
        assertTrue(settings.isEmailEnabled());
        assertEquals("customer", settings.getWatermarkMode());
        assertTrue(settings.isBurnSupported());
        assertNotNull(manager.getAppProfile(context));

        AppConfig2.DOMAIN_ID = "domain-b";
        // Another domain has nothing saved, and saving text that is not JSON still reads back as
        // null.
        assertNull(manager.getDomainSettings(context));
        manager.saveDomainSettings(context, "not json");
        assertNull(manager.getDomainSettings(context));

        AppConfig2.DOMAIN_ID = "domain-a";
        // Clearing under domain-a removes both the domain settings and the app profile.
        manager.clearSettings(context);
        assertNull(manager.getDomainSettings(context));
        assertNull(manager.getAppProfile(context));
    }

    @Test
    public void vpnChoicesAndCredentialsAreKeptPerUserAndPerVpn() {
        VpnCache cache = VpnCache.getInstance();
        loginAs("alice");
        cache.saveSelectedVpn(context, "org-1", "vpn-a");
        cache.saveManualInfo(context, "org-1", "vpn-a", VpnCache.VpnManualInfo.create().setUsername("al").setPassword("pw"));
        // Choosing a second VPN replaces the first choice, but the credentials saved for vpn-a
        // stay.
        cache.saveSelectedVpn(context, "org-1", "vpn-b");

        assertEquals("vpn-b", cache.getSelectedVpn(context, "org-1"));
        VpnCache.VpnManualInfo info = cache.getManualInfo(context, "org-1", "vpn-a");
        assertEquals("al", info.mUsername);
        assertEquals("pw", info.mPassword);
        assertNull(cache.getManualInfo(context, "org-1", "vpn-b"));
        assertNull(cache.getSelectedVpn(context, "org-2"));

        loginAs("bob");
        // Once bob is logged in, alice's choice and credentials are not visible.
        assertNull(cache.getSelectedVpn(context, "org-1"));
        assertNull(cache.getManualInfo(context, "org-1", "vpn-a"));
    }
}
