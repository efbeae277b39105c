/*
 * UI tests that log in on the login screen, open the about screen from the me tab, and follow its
 * rows to other screens. They then check what reached the backend store or the share SDK.
 * openAbout and follow build each next activity from the intent the previous one started, because
 * Robolectric only records started activities. switchToOtherOrg moves carol's invite to her other
 * org through the org picker dialog, and two tests reuse it. After each test, IM is closed and the
 * databases of alice and carol are deleted.
 */
package com.selnotro.atwork.modules.aboutatwork;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.aboutatwork.activity.AboutActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.IntroFriendsActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity;
import com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter;
import com.selnotro.atwork.modules.app.AppTabTest;
import com.selnotro.atwork.modules.contact.OrgSettingsContactTest;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.tencent.tauth.Tencent;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * From the "me" tab's about row, Alice sends feedback, shows the domain's QR code and shares an
 * invite to her org to QQ.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        // Both ids are cleaned up because tests here log in as either alice or carol.
        session.closeImAndDeleteDatabase("u-alice");
        session.closeImAndDeleteDatabase("u-carol");
    }

    private static AboutActivity openAbout() throws Exception {
        return openAbout("alice", "alice-secret");
    }

    private static AboutActivity openAbout(String username, String password) throws Exception {
        return openAbout(loginOnLoginScreen(username, password));
    }

    private static AboutActivity openAbout(MainActivity main) {
        // The me tab is selected first, so its function list is on screen to be found by id.
        main.getBottomBar().findViewWithTag(MainActivity.TAB_ME).performClick();
        ListView rows = main.findViewById(R.id.me_function_list);
        MeFunctionsAdapter adapter = (MeFunctionsAdapter) rows.getAdapter();
        // Rows are matched by item type rather than position; clicking the about row starts
        // AboutActivity.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ListItemType.ABOUT == adapter.getAboutMeItem(i).type) {
                rows.performItemClick(null, i, i);
            }
        }
        // The started activity is not run by Robolectric; it is built and set up from the recorded
        // intent so the test can drive it.
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks a row, checks that the recorded intent targets the expected class, then builds that
     * activity. A wrong target fails here with both class names.
     */
    private static <T extends Activity> T follow(Activity from, int rowId, Class<T> type) {
        from.findViewById(rowId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        AboutActivity about = openAbout();
        // The label joins the app name with version 1.0.0, the same version sent with the feedback
        // below.
        assertEquals("WorkPlus 1.0.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        FeedbackActivity feedback = follow(about, R.id.tv_about_feedback, FeedbackActivity.class);

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The app is fine");
        // The title bar's right text sends the feedback. The screen finishes after sending, so
        // waiting for isFinishing is waiting for the request.
        feedback.findViewById(R.id.title_bar_common_right_text).performClick();

        await(feedback::isFinishing);
        // The backend store keeps each feedback as a JSON object; the first holds the typed text
        // and the version.
        assertEquals("The app is fine", session.standIns.store.feedbacks.get(0).get("feedback").getAsString());
        assertEquals("1.0.0", session.standIns.store.feedbacks.get(0).get("product_version").getAsString());
    }

    @Test
    public void theDomainQrCodeIsDrawn() throws Exception {
        IntroFriendsActivity intro = follow(openAbout(), R.id.tv_about_intro_friends, IntroFriendsActivity.class);

        ImageView qr = intro.findViewById(R.id.iv_qrcode);
        // The QR image is set asynchronously, so the test waits for a drawable instead of checking
        // at once.
        await(() -> null != qr.getDrawable());
    }

    @Test
    public void anInviteLinkIsSharedToQq() throws Exception {
        OrgInviteShareActivity invite = follow(openAbout(), R.id.tv_about_org_invite, OrgInviteShareActivity.class);
        ListView rows = invite.findViewById(R.id.lw_org_invite);
        // Waits for both the list adapter and the org name, which arrive after the screen opens.
        await(() -> null != rows.getAdapter() && 0 < ((TextView) invite.findViewById(R.id.tv_org_name)).getText().length());

        rows.performItemClick(null, 0, 0);
        // Tapping the first row opens a share sheet as a PopupWindow, and the application shadow
        // records the latest one.
        await(() -> null != shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = sheet.getContentView().findViewById(R.id.share_items);
        // Child 2 of the share items is the entry whose call is recorded as target "qq";
        // reordering the sheet's items breaks this index.
        items.getChildAt(2).performClick();

        // The share SDK class keeps its last call statically: the target, and params whose
        // targetUrl ends with the org's join path.
        assertEquals("qq", Tencent.lastTarget);
        assertNotNull(Tencent.lastParams);
        assertTrue(Tencent.lastParams.getString("targetUrl").endsWith("join/demo-org"));
    }

    private static OrgInviteShareActivity switchToOtherOrg(AboutActivity about) {
        OrgInviteShareActivity invite = follow(about, R.id.tv_about_org_invite, OrgInviteShareActivity.class);
        TextView orgName = invite.findViewById(R.id.tv_org_name);
        View switchView = invite.findViewById(R.id.tv_switch);
        // Both the switch control and the current org name appear asynchronously, so both are
        // awaited before clicking.
        await(() -> View.VISIBLE == switchView.getVisibility() && 0 < orgName.getText().length());

        switchView.performClick();
        // Waiting for a showing AlertDialog keeps the test from reading an older dialog as the org
        // picker.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView orgs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // List items are compared as strings with the org name. After the click the name view
        // already shows Other Org, which the assertion right after requires.
        for (int i = 0; i < orgs.getAdapter().getCount(); i++) {
            if ("Other Org".equals(orgs.getAdapter().getItem(i))) {
                orgs.performItemClick(null, i, i);
            }
        }
        assertEquals("Other Org", orgName.getText().toString());
        return invite;
    }

    @Test
    public void carolSwitchesTheInviteToHerOtherOrgAndOpensItsQrInvitePage() throws Exception {
        OrgInviteShareActivity invite = switchToOtherOrg(openAbout("carol", "carol-secret"));
        ListView rows = invite.findViewById(R.id.lw_org_invite);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The row is matched by its string resource text, so the test follows the label rather
            // than its position in the list.
            if (invite.getString(R.string.org_qrcode_invite_member).equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
            }
        }
        Intent next = shadowOf(invite).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        String url = ((WebViewControlAction) next.getSerializableExtra(WebViewActivity.DATA_WEB_VIEW_CONTROL_ACTION)).getUrl();
        // The QR invite page opens in the web view, with the other org's invite URL and an
        // app_name query parameter.
        assertTrue(url, url.contains("organizations/other-org/invite?app_name="));
    }

    @Test
    public void afterCarolSwitchesOrgTheAppTabShowsItsAppsAndTheContactTabKeepsBothOrgs() throws Exception {
        MainActivity main = loginOnLoginScreen("carol", "carol-secret");
        // Before the switch, carol's app tab shows the two apps of her current org, in this order.
        await(() -> Arrays.asList("Calendar", "Expenses").equals(appNames(main)));
        main.getBottomBar().findViewWithTag(MainActivity.TAB_CONTACT).performClick();
        ListView contacts = main.findViewById(R.id.contact_list_view);
        // Polls until the contact list, laid out through OrgSettingsContactTest's helper, shows an
        // Other Org heading.
        await(() -> {
            OrgSettingsContactTest.layout(contacts);
            return OrgSettingsContactTest.hasOrgHead(contacts, "Other Org");
        });

        switchToOtherOrg(openAbout(main));
        // After the switch, the app tab reloads with the other org's single app.
        await(() -> Collections.singletonList("Rota").equals(appNames(main)));
        // the switched-to org's settings come back from the backend, so its row stays
        await(() -> null != OrganizationSettingsManager.getInstance().getOrgSettings("other-org"));
        // Idling the main looper runs the UI work still queued after the settings arrived, before
        // the list is laid out and checked again.
        shadowOf(Looper.getMainLooper()).idle();
        OrgSettingsContactTest.layout(contacts);
        assertTrue(OrgSettingsContactTest.hasOrgHead(contacts, "Other Org"));
    }

    /**
     * Collects the app cell names in the order AppTabTest's helper returns them, so comparing with
     * a list checks order as well as content.
     */
    private static List<String> appNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (View cell : AppTabTest.cells(main)) {
            names.add(AppTabTest.name(cell));
        }
        return names;
    }
}
