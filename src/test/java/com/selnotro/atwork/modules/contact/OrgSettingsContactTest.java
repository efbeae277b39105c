/*
 * Checks that the Contact tab adds the org's head row when the org settings reach it only after
 * the tab has built its rows. The settings' version is held at 0 through login and put back while
 * the test holds the store's monitor, and the org name must be absent before that block ends and
 * present after it. hasOrgHead, hasText and layout walk and lay out the list's views. closeSession
 * removes the socket and the per-user database that the login leaves behind.
 */
package com.selnotro.atwork.modules.contact;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Contact tab, opened before the org settings are back from the backend, shows the org once they arrive. */
@RunWith(RobolectricTestRunner.class)
public class OrgSettingsContactTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        if (SocketManager.getInstance().isConnected()) {
            SocketManager.getInstance().close();
        }
        // The database is named by the logged-in user's id plus the app's suffix, so this must
        // match the user the test logs in as ("u-alice").
        String db = "u-alice" + AppConfig2.USER_DB_SUFFIX;
        UserDatabase.getInstance(session.context, db).close();
        UserDatabase.deleteDatabase(session.context, db);
    }

    @Test
    public void theOrgRowAppearsOnTheContactTabWhenTheOrgSettingsArrive() throws Exception {
        // the org's settings are not there yet at login (none newer than version 0) ...
        JsonObject settings = session.standIns.store.organizations.get("demo-org").getAsJsonObject("settings");
        // The original version element is kept so it can be put back unchanged later, after
        // addProperty has replaced it with 0.
        JsonElement version = settings.get("version");
        settings.addProperty("version", 0);
        Activity login = AppLauncher.launch();
        LoginFlowTest.typeAndTapLogin(login, "alice", "alice-secret");
        await(login::isFinishing);
        // in a new process, the Contact tab's first show loads them again
        OrganizationSettingsManager.lastRefreshTime = -1;
        // Robolectric only records the intent the login activity started, so MainActivity is built
        // from that intent by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        // ... and come back only after the tab has built its rows
        synchronized (session.standIns.store) {
            settings.add("version", version);
            main.getBottomBar().getChildAt(1).performClick();
            ListView contacts = main.findViewById(R.id.contact_list_view);
            // Header views are added once the tab has built its rows, so a header count above zero
            // is the signal to look at the list.
            await(() -> 0 < contacts.getHeaderViewsCount());
            layout(contacts);
            assertFalse(hasText(contacts, "Demo Org"));
        }
        ListView contacts = main.findViewById(R.id.contact_list_view);
        // Each poll lays the list out again, because rows added after the previous layout have no
        // child views until the next pass.
        await(() -> {
            layout(contacts);
            return hasOrgHead(contacts, "Demo Org");
        });
    }

    /**
     * Searches depth-first for a ContactHeadView and answers from the first one it meets on each
     * path. It does not look for heads nested inside another head.
     */
    public static boolean hasOrgHead(View view, String name) {
        if (view instanceof ContactHeadView) {
            return hasText(view, name);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasOrgHead(((ViewGroup) view).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the whole text exactly, and contentEquals also accepts styled CharSequence text. The
     * instanceof test in the loop ends the walk at leaf views that are not TextViews.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A ListView creates child views for its rows only during layout, so the list is measured and
     * laid out at an exact 480 by 4000 pixels before any search.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }
}
