/*
 * Robolectric tests that drive the settings screen from a logged-in main screen, each with a fresh
 * StandInSession rule whose IM and u-alice database the @After step closes and deletes.
 * openSettings logs in on the login screen, taps the "me" tab and its settings row, and builds
 * SettingActivity from the intent that tap started. openChangePassword does the same for the
 * change-password row, and typeAndCommit fills its three fields and taps commit. The tests check
 * that a changed password works at a fresh login, that an unchanged one is refused with a toast,
 * and that logout leads to the login screen.
 */
package com.selnotro.atwork.modules.setting;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter;
import com.selnotro.atwork.modules.aboutme.fragment.MeFragment;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Alice opens the settings from the "me" tab of the main screen: she changes her password, is
 * refused a new password equal to the old one, and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * A new session for each test; SettingRowsTest calls openSettings too, under its own rule of
     * the same kind.
     */
    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        // Runs after every test, pass or fail, so the next test starts with no IM connection and
        // no stored data for u-alice.
        session.closeImAndDeleteDatabase("u-alice");
    }

    /** Logs in through the login screen and opens the settings from the "me" tab. */
    static SettingActivity openSettings(String password) throws Exception {
        MainActivity main = loginOnLoginScreen("alice", password);
        main.getBottomBar().findViewWithTag(MainActivity.TAB_ME).performClick();
        // Fails early if the tab tap did not switch to MeFragment, since the list searched next
        // belongs to that fragment.
        assertTrue(main.selectedFragment instanceof MeFragment);

        ListView rows = main.findViewById(R.id.me_function_list);
        MeFunctionsAdapter adapter = (MeFunctionsAdapter) rows.getAdapter();
        // Every row of type SETTING is clicked, with no break; if none matches, no activity is
        // started and the null intent fails the test at getComponent.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ListItemType.SETTING == adapter.getAboutMeItem(i).type) {
                rows.performItemClick(null, i, i);
            }
        }
        // getNextStartedActivity takes the intent off the shadow's queue, so the screen is built
        // from exactly what the click started, extras included.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its list and
        // adapter exist when the caller reads them.
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    private static ChangePasswordActivity openChangePassword(SettingActivity setting) {
        ListView list = setting.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by their shown text, so the match follows the current locale's
            // change_password string.
            if (setting.getString(R.string.change_password).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Unlike openSettings, the class named by the started intent is not asserted here.
        Intent next = shadowOf(setting).getNextStartedActivity();
        return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
    }

    private static void typeAndCommit(Activity screen, String oldPassword, String newPassword) {
        ((EditText) screen.findViewById(R.id.change_password_old_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.change_password_new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.change_password_confirm_new_password)).setText(newPassword);
        // The confirmation field gets the same value as the new one, so only the old-against-new
        // comparison can refuse the commit, which is tapped after all three fields are set.
        screen.findViewById(R.id.tv_commit_pwd).performClick();
    }

    @Test
    public void aliceChangesHerPasswordAndLogsInWithTheNewOne() throws Exception {
        ChangePasswordActivity change = openChangePassword(openSettings("alice-secret"));

        // Old and new differ, so the commit is expected to go through and finish the screen.
        typeAndCommit(change, "alice-secret", "alice-new-secret");
        // await polls until the screen is finishing, which the test takes as the change being
        // accepted.
        await(change::isFinishing);

        // Closing the socket and clearing app data drops the login, so the launch that follows
        // must log in again.
        SocketManager.getInstance().close();
        AtworkApplication.clearData();
        Activity login = AppLauncher.launch();
        LoginFlowTest.typeAndTapLogin(login, "alice", "alice-new-secret");
        await(login::isFinishing);
        // A successful login finishes the login screen and starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewPasswordEqualToTheOldIsRefused() throws Exception {
        ChangePasswordActivity change = openChangePassword(openSettings("alice-secret"));

        // The new password equals the old one, the case the commit must refuse.
        typeAndCommit(change, "alice-secret", "alice-secret");

        // The toast has a custom view, so its message is read from the toast_desc TextView inside
        // it.
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_desc);
        assertEquals(change.getString(R.string.new_pwd_and_old_pwd_are_not_the_same), shown.getText().toString());
        assertFalse(change.isFinishing());
        assertEquals("alice-secret", session.standIns.store.users.get("u-alice").get("password").getAsString());
    }

    @Test
    public void loggingOutFromSettingsLandsOnTheLoginScreen() throws Exception {
        SettingActivity setting = openSettings("alice-secret");

        setting.findViewById(R.id.setting_logout_tv).performClick();
        // idleFor moves the paused main looper's clock 200 ms, so work the logout tap posted with
        // a delay runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(LoginWithAccountActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The socket closes on its own schedule, so its disconnection is polled last rather than
        // asserted at once.
        await(() -> !SocketManager.getInstance().isConnected());
    }
}
