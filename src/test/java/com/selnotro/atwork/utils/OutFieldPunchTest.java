package com.selnotro.atwork.utils;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.velbevan.db.service.UserDatabase;
import com.velbevan.db.service.dao.OrgRelationshipDao;
import com.velbevan.db.service.dao.OrganizationDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OutFieldPunchTest.PlaceGeocoder.class)
public class OutFieldPunchTest {

    /** The device's geocoder, which knows one place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.US);
            place.setAddressLine(0, "120 Renmin Avenue, Shanghai");
            place.setFeatureName("People's Square");
            return Collections.singletonList(place);
        }
    }

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        session.closeImAndDeleteDatabase("u-alice");
    }

    @Test
    public void atLoginTheOrgsPunchAlarmsAreSetAndTheFirstReportsWhereAliceIs() throws Exception {
        // Alice's earlier session left her organisation and its punch intervals (minutes) on the device.
        session.loginAlice();
        // Saves the organisation and Alice's link to it directly through the DAOs, as if left by
        // an earlier session.
        Organization demo = new Organization();
        demo.mOrgCode = "demo-org";
        demo.mName = "Demo";
        List<Organization> orgs = Collections.singletonList(demo);
        OrganizationDao.getInstance().saveOrganizations(orgs);
        OrgRelationshipDao.getInstance().insertRelationships(OrgRelationship.createList("u-alice", 0, orgs));
        // The preference file name includes the user id, and each key includes the org code.
        PreferenceUtil.putInt(session.context, "SP_PERSONAL_u-alice", "PUNCH_START_INTERVAL_demo-org", 30);
        PreferenceUtil.putInt(session.context, "SP_PERSONAL_u-alice", "PUNCH_END_INTERVAL_demo-org", 480);
        // Clearing the login info makes Alice log in again through the login screen below, while
        // the org data stays stored.
        LoginUserInfo.getInstance().clear(session.context);
        // Location permissions are granted to the app so the punch can read the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) session.context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled and a position is simulated at 31.23, 121.47, before login.
        shadowOf(locations).simulateLocation(here);

        Activity login = AppLauncher.launch();
        LoginFlowTest.typeAndTapLogin(login, "alice", "alice-secret");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) session.context.getSystemService(Context.ALARM_SERVICE));
        // Two alarms are awaited, matching the two intervals stored above.
        await(() -> 2 == alarms.getScheduledAlarms().size());

        // Fires the PendingIntent of the alarm returned by getNextScheduledAlarm; the asserts
        // below expect it to be the start punch.
        alarms.getNextScheduledAlarm().operation.send();
        await(() -> !session.standIns.store.punches.isEmpty());
        JsonObject punch = session.standIns.store.punches.get(0);
        assertEquals("demo-org", punch.get("orgId").getAsString());
        assertEquals("start", punch.get("type").getAsString());
        assertEquals("u-alice", punch.get("userId").getAsString());
        // The latitude is the simulated one, within 1e-6.
        assertEquals(31.23, punch.get("latitude").getAsDouble(), 1e-6);
        assertEquals("120 Renmin Avenue, Shanghai", punch.get("address").getAsString());
        assertEquals("People's Square", punch.get("name").getAsString());
    }
}
