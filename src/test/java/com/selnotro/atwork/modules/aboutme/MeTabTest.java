/*
 * Tests of alice's me tab function list. Each row type is tapped, and the activity it starts, or
 * the fragment it selects, is checked. openMeTab and tapRow are public static, so they can be
 * called from other test classes; tapRow finds rows by item type, not position. The mail test
 * waits for the mail rows to appear, then saves a mail account so the calendar row has one to
 * open.
 */
package com.selnotro.atwork.modules.aboutme;

import static com.melletix.k9.activity.MailScreens.next;
import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melletix.k9.activity.Accounts;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.EmailSettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Alice's "me" tab: each row opens the screen it names.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        session.closeImAndDeleteDatabase("u-alice");
    }

    public static MainActivity openMeTab() throws Exception {
        // The login goes through the login screen, so the tab shows what the backend returns for
        // alice.
        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        main.getBottomBar().findViewWithTag(MainActivity.TAB_ME).performClick();
        return main;
    }

    /** Taps the row of the type; false when the tab has none. */
    public static boolean tapRow(MainActivity main, ListItemType type) {
        ListView rows = main.findViewById(R.id.me_function_list);
        MeFunctionsAdapter adapter = (MeFunctionsAdapter) rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type == adapter.getAboutMeItem(i).type) {
                // Only the first row of the type is tapped before returning.
                rows.performItemClick(null, i, i);
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MainActivity main = openMeTab();
        // types and screens are parallel arrays: index i pairs a row type with the activity it
        // must start.
        ListItemType[] types = {ListItemType.WALLET, ListItemType.VPN_SETTING, ListItemType.DROPBOX};
        Class<?>[] screens = {MyWalletActivity.class, VpnListActivity.class, com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity.class};
        List<String> opened = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            expected.add(types[i] + " " + screens[i].getName());
            // A missing row records null instead of failing, so the single list comparison reports
            // every mismatch at once.
            Intent next = tapRow(main, types[i]) ? shadowOf(main).getNextStartedActivity() : null;
            // Entries read as the type name, a space and a class name, so a difference names both
            // the row and the screen it opened.
            opened.add(types[i] + " " + (null == next ? null : next.getComponent().getClassName()));
        }
        assertEquals(expected, opened);

        assertTrue(tapRow(main, ListItemType.CONTACT));
        // The contact row switches the main screen's fragment instead of starting an activity.
        assertTrue(main.selectedFragment instanceof ContactFragment);
    }

    /** With mail on for the domain, Alice's employee record in her org brings the mail rows; mail opens the accounts list. */
    @Test
    public void theMailRowsShowForAliceAndOpenMail() throws Exception {
        MainActivity main = openMeTab();
        MeFunctionsAdapter adapter = (MeFunctionsAdapter) ((ListView) main.findViewById(R.id.me_function_list)).getAdapter();
        // Polls until all three mail-related rows are present, since they are added after the tab
        // first shows.
        await(() -> {
            List<ListItemType> types = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                types.add(adapter.getAboutMeItem(i).type);
            }
            return types.containsAll(Arrays.asList(ListItemType.MAIL, ListItemType.MAIL_SETTING, ListItemType.CALENDAR));
        });

        assertTrue(tapRow(main, ListItemType.MAIL));
        // Hands the recorded start to MailScreens.next with Accounts as the expected screen.
        next(main, Accounts.class);
        assertTrue(tapRow(main, ListItemType.MAIL_SETTING));
        assertEquals(EmailSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // with a mail account, the calendar row opens its calendar
        com.melletix.k9.Preferences preferences = com.melletix.k9.Preferences.getPreferences(session.context);
        // Creates and saves a mail account for alice, so the calendar row has an account to open.
        com.melletix.k9.Account account = preferences.newAccount();
        account.setEmail("alice@demo.test");
        preferences.save(account);
        assertTrue(tapRow(main, ListItemType.CALENDAR));
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(com.melletix.k9.activity.CalendarList.class.getName(), calendar.getComponent().getClassName());
        // The calendar intent carries the saved account's UUID in its "account" extra.
        assertEquals(account.getUuid(), calendar.getStringExtra("account"));
    }
}
