package com.selnotro.atwork.modules.login;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.UserDatabase;
import com.velbevan.db.service.dao.UserDbService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Logging in as a user does it: the app starts on its login screen, the user types a name and a
 * password and taps login, against the backend and IM stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        session.closeImAndDeleteDatabase("u-alice");
    }

    /**
     * Only sets the two fields and clicks; the caller must wait for whatever the click leads to,
     * such as a toast or the activity finishing.
     */
    public static void typeAndTapLogin(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.et_login_username_EditText)).setText(username);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.login_login_button).performClick();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneReachesTheMainScreen() throws Exception {
        Activity login = AppLauncher.launch();

        typeAndTapLogin(login, "alice", "not-her-password");
        // The refusal arrives as a toast, and its message is read from the toast_desc view of the
        // toast's own layout.
        await(() -> ShadowToast.shownToastCount() > 0);
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_desc);
        assertEquals("wrong user name or password", shown.getText().toString());
        // After a refusal nothing is stored, no activity is started and the screen stays open, so
        // the same screen takes the second try.
        assertFalse(LoginUserInfo.getInstance().isLogin(session.context));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // the name is trimmed and lower-cased before it is sent
        typeAndTapLogin(login, " Alice ", "alice-secret");
        // A successful login finishes the login activity and leaves a recorded intent for
        // MainActivity.
        await(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the login is stored
        assertEquals("u-alice", LoginUserInfo.getInstance().getLoginToken(session.context).mUserId);
        assertEquals("u-alice", LoginUserInfo.getInstance().getLoginUserId(session.context));
        assertEquals("alice", LoginUserInfo.getInstance().getLoginUserRealUserName(session.context));

        // the user's own database holds her, fetched after the login
        await(() -> "Alice".equals(LoginUserInfo.getInstance().getLoginUserBasic(session.context).mName));
        List<User> saved = UserDbService.getInstance().queryUsersByIds(Collections.singletonList("u-alice"));
        assertEquals(1, saved.size());
        assertEquals("Alice", saved.get(0).mName);

        // the IM server has her connection
        await(() -> session.standIns.im.isConnected("u-alice"));

        // Setting up MainActivity from the recorded intent checks that it does not finish at once
        // for a logged-in user.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertTrue(LoginUserInfo.getInstance().isLogin(session.context));
    }

    @Test
    public void aUserWhoHasNotSignedTheAgreementSignsItOverTheMainScreen() throws Exception {
        Activity login = AppLauncher.launch();
        typeAndTapLogin(login, "dave", "dave-secret");
        // Dave's login records two started activities, the agreement screen and MainActivity; the
        // agreement screen is built so it can be signed.
        await(login::isFinishing);
        Activity agreement = Robolectric.buildActivity(LoginSignAgreementActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        WebView page = agreement.findViewById(R.id.wv_agreement_content);
        // The agreement page is loaded for the demo domain with an access token in its URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("domains/demo/agreements?access_token="));

        // "next" signs only once the box is ticked
        agreement.findViewById(R.id.title_bar_common_right_text).performClick();
        // With the box unticked, the right-hand title button leaves the screen open.
        assertFalse(agreement.isFinishing());
        // Clicking this row ticks the agreement box.
        agreement.findViewById(R.id.rl_sign_agreement).performClick();
        agreement.findViewById(R.id.title_bar_common_right_text).performClick();
        await(agreement::isFinishing);
        assertTrue(session.standIns.store.users.get("u-dave").get("agreement_signed").getAsBoolean());
    }

    @Test
    public void theRegisterLinkOpensTheSignUpPageUntilTheDomainsSettingsHideIt() throws Exception {
        Activity login = AppLauncher.launch();
        // Runs the main looper for 20 ms so tasks the screen posts in that time have run before
        // the link's visibility is read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View register = login.findViewById(R.id.tv_login_register_button);
        assertEquals(View.VISIBLE, register.getVisibility());
        register.performClick();
        // The URL handed to WebViewActivity is not rendered; it is fetched directly and must
        // answer HTTP 200.
        String url = ((WebViewControlAction) shadowOf(login).getNextStartedActivity().getSerializableExtra(WebViewActivity.DATA_WEB_VIEW_CONTROL_ACTION)).getUrl();
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // the login loads the domain's settings: the domain takes no sign-ups, so the next login screen has no links
        typeAndTapLogin(login, "alice", "alice-secret");
        await(login::isFinishing);
        // A second launch after the login shows a new login screen whose links must now be gone.
        Activity again = AppLauncher.launch();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, again.findViewById(R.id.tv_login_register_button).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.tv_login_with_sms_code).getVisibility());
    }
}
