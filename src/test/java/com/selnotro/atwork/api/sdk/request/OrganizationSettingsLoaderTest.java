/*
 * Covers NetRequestHelper.requestDomainInfo and
 * OrganizationSettingsLoader.loadOrganizationSettings. A known domain returns its name and media
 * timeout, while an unknown one gives null instead of an error response. The settings test loads
 * twice through the load helper: first with update time 0, which returns the settings of the
 * user's organization at version 1000, then with 1000, where the map still holds that same
 * version.
 */
package com.selnotro.atwork.api.sdk.request;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrganizationSettingsLoaderTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void theDomainInfoIsLoadedAndAnUnknownDomainGivesNone() throws Exception {
        // No login comes before this call, yet it succeeds.
        ApiResponse info = NetRequestHelper.getInstance().requestDomainInfo(session.context, "demo");
        assertNotNull(info);
        JSONObject domain = new JSONObject(JsonFieldParser.extractResult(info.result));
        assertEquals("Demo Domain", domain.getString("name"));
        assertEquals(30000, domain.getInt("media_timeout"));
        // An unknown domain returns null, not an ApiResponse with an error status, so callers must
        // check for null before reading result.
        assertNull(NetRequestHelper.getInstance().requestDomainInfo(session.context, "elsewhere"));
    }

    @Test
    public void theOrganisationSettingsAreLoadedAndKeptAcrossAnEmptyUpdate() {
        session.loginAlice();
        Map<String, OrganizationSettings> first = load(0);
        assertEquals(1, first.size());
        OrganizationSettings demo = first.get("demo-org");
        // The version 1000 here is the value passed as update time in the second load.
        assertEquals(1000, demo.mVersion);
        assertTrue(demo.mAdmin);
        assertTrue(demo.mSeniorVisible);

        // nothing newer than 1000: the kept settings come back
        Map<String, OrganizationSettings> again = load(1000);
        assertEquals(1000, again.get("demo-org").mVersion);
        // The second map gains no "other-org" entry.
        assertFalse(again.containsKey("other-org"));
    }

    /**
     * Runs one asynchronous load for domain "demo" and waits for the map; fail does nothing, so a
     * failed load leaves the reference null and the await condition false.
     */
    private Map<String, OrganizationSettings> load(long updateTime) {
        AtomicReference<Map<String, OrganizationSettings>> result = new AtomicReference<>();
        OrganizationSettingsLoader.getInstance().loadOrganizationSettings(session.context, "demo", updateTime,
                new OrganizationSettingsLoader.OrganizationSettingsCallback() {
                    @Override
                    public void onOrganizationSettings(Map<String, OrganizationSettings> settingsMap, String domainId) {
                        result.set(settingsMap);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                    }
                });
        await(() -> null != result.get());
        return result.get();
    }
}
