package com.selnotro.atwork.modules.organization;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.manager.model.SortableContent;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.fragment.SessionListFragment;
import com.selnotro.atwork.modules.contact.OrgSettingsContactTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.organization.activity.OrgApplyingActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Alice's application to Other Org, waiting at the backend: she sees it on her Contact tab, Carol, its admin, in her chats. */
@RunWith(RobolectricTestRunner.class)
public class OrgApplyingTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        session.closeImAndDeleteDatabase("u-alice");
        session.closeImAndDeleteDatabase("u-carol");
    }

    @Test
    public void carolOpensTheApplicationsFromTheOrgNoticeInHerChats() throws Exception {
        MainActivity main = loginOnLoginScreen("carol", "carol-secret");
        // The chat tab is found by its tag rather than by its position in the bar.
        main.getBottomBar().findViewWithTag(MainActivity.TAB_CHAT).performClick();
        SessionListFragment chats = (SessionListFragment) main.selectedFragment;
        // The notice appears only once the sessions have synced, so the wait polls for it, and its
        // index is then looked up again on the filled list.
        await(() -> indexOfOrgNotice(chats.getShownSessions()) >= 0);
        int notice = indexOfOrgNotice(chats.getShownSessions());
        ((ListView) chats.getView().findViewById(R.id.lv_sessions)).performItemClick(null, notice, notice);

        // Clicking the notice records an intent for the applying screen, which is built here from
        // that intent.
        OrgApplyingActivity applying = Robolectric.buildActivity(OrgApplyingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = applying.findViewById(R.id.lw_applying_org);
        // The wait ends once the list holds exactly one row and that row's content is Alice's
        // request text.
        await(() -> 1 == rows.getAdapter().getCount() && "Alice applied to join Other Org".equals(((SortableContent) rows.getAdapter().getItem(0)).mContent));
        rows.performItemClick(null, 0, 0);
        String url = ((WebViewControlAction) shadowOf(applying).getNextStartedActivity().getSerializableExtra(WebViewActivity.DATA_WEB_VIEW_CONTROL_ACTION)).getUrl();
        // The URL must point at Other Org's applyings for the demo domain; it is also passed as
        // the message if the assertion fails.
        assertTrue(url, url.contains("organizations/other-org/applyings?domain_id=demo"));
        // The page is fetched over HTTP and read as UTF-8 to check that Alice is listed.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<li>Alice</li>"));
        }
    }

    /**
     * Returns the index of the first org-applying notice, or -1 while none is shown, so the await
     * keeps polling.
     */
    private static int indexOfOrgNotice(List<Session> sessions) {
        for (int i = 0; i < sessions.size(); i++) {
            if (Session.EntryType.To_ORG_APPLYING == sessions.get(i).entryType) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aliceSeesHerApplicationOnTheContactTab() throws Exception {
        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        main.getBottomBar().findViewWithTag(MainActivity.TAB_CONTACT).performClick();
        ListView contacts = main.findViewById(R.id.contact_list_view);
        // Because the layout runs inside the condition, it is repeated on every pass, so rows that
        // arrive after the first check are laid out too.
        await(() -> {
            OrgSettingsContactTest.layout(contacts);
            return OrgSettingsContactTest.hasOrgHead(contacts, "Other Org");
        });
    }
}
