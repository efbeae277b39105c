package com.selnotro.atwork.modules.contact.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.contact.manager.ContactDataManager;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Alice opens Bob's profile (as the contact list does) and stars him; he is then in her starred
 * contacts, here and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeDb() {
        ContactDataManager.getInstance().clear();
        String db = "u-alice" + AppConfig2.USER_DB_SUFFIX;
        UserDatabase.getInstance(session.context, db).close();
        UserDatabase.deleteDatabase(session.context, db);
    }

    @Test
    public void aliceStarsBobFromHisProfile() throws Exception {
        session.loginAlice();
        User bob = new User();
        bob.mUserId = "u-bob";
        bob.mDomainId = "demo";
        bob.mName = "Bob";
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoActivity.createIntent(session.context, bob)).setup().get();

        // the star is tapped until the talk check (which needs Bob's records) lets it through
        long end = System.currentTimeMillis() + 10_000;
        while (!ContactDataManager.getInstance().containsKey("u-bob")) {
            if (System.currentTimeMillis() > end) {
                fail("Bob was not starred");
            }
            profile.findViewById(R.id.personal_info_favor).performClick();
            for (int i = 0; i < 50 && !ContactDataManager.getInstance().containsKey("u-bob"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        String url = String.format(ApiEndpoints.getInstance().getStarContactsSyncUrl(), "u-alice",
                LoginUserInfo.getInstance().getLoginUserAccessToken(session.context));
        ApiResponse starred = HttpClient.getInstance().get(url);
        assertTrue(starred.result, starred.result.contains("u-bob"));
    }
}
