/*
 * Tests AdvertisementApi against the session rule's backend. With a login, the organisation's
 * banner list is fetched and an event posted for its only banner is recorded in the backend store.
 * Without a token, or for an organisation that is not the user's, the same request returns an
 * error status.
 */
package com.selnotro.atwork.api.sdk.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.advertisement.model.response.GetAdvertisesListResponse;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.infrastructure.model.advertisement.Advertisement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric runs with the plain Application instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdvertisementApiTest {

    @Rule
    public StandInSession session = new StandInSession();

    @Test
    public void theBannerOfTheOrganisationIsLoadedAndAnEventIsKept() {
        // The login stores the token that the advertisement requests send.
        session.loginAlice();
        ApiResponse response = AdvertisementApi.INSTANCE.getAdvertises(session.context, "demo-org", "BANNER");
        assertTrue(response.isRequestSuccess());
        GetAdvertisesListResponse list = (GetAdvertisesListResponse) response.resultResponse;
        assertEquals(1, list.advertisements.size());
        Advertisement banner = list.advertisements.get(0);
        assertEquals("ad-1", banner.advertisementId);

        assertTrue(AdvertisementApi.INSTANCE.postAdvertisementEvent(session.context, banner).isRequestSuccess());
        // The event count is read straight from the backend's store, so the post's effect is
        // checked on the server side.
        assertEquals(1, session.standIns.store.advertisementEvents.size());
        assertEquals("ad-1", session.standIns.store.advertisementEvents.get(0).get("advertisement_id").getAsString());
    }

    @Test
    public void anotherOrganisationsBannerOrAMissingTokenIsRefused() {
        // The rule cleared the stored login before the test, so this request carries no token and
        // gets 401.
        ApiResponse noToken = AdvertisementApi.INSTANCE.getAdvertises(session.context, "demo-org", "BANNER");
        assertEquals(401, noToken.statusCode);
        session.loginAlice();
        // Logged in, but for an organisation other than demo-org, the request gets 403 instead.
        ApiResponse foreign = AdvertisementApi.INSTANCE.getAdvertises(session.context, "other-org", "BANNER");
        assertEquals(403, foreign.statusCode);
    }
}
