/*
 * Drives the mail screens end to end under Robolectric against the session's EWS server: account
 * setup through the forms, composing and sending with attachments, reading, deleting and moving
 * mail, and the failure paths for a wrong password, a stopped server and credentials the server
 * rejects. Each test starts with an empty accounts list and ends by closing the session and
 * deleting one user's database, so tests share no account. Screen hops go through
 * MailScreens.next, and every asynchronous result is waited for with await, which polls a
 * condition. Assertions check both the screens and the server's mailbox contents, so a passing
 * test shows mail really reached or left the server.
 */
package com.melletix.k9.activity;

import static com.melletix.k9.activity.MailScreens.next;
import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.setup.AccountEwsSetup;
import com.melletix.k9.activity.setup.AccountSetupAccountType;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.activity.setup.AccountSetupOptions;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.dropbox.activity.DropboxFileDetailActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ews.Mailbox;

/**
 * Mail as a user meets it: the mail screens from the accounts list on, against the Exchange (EWS)
 * stand-in of the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MailFlowTest {

    /**
     * Supplies the context and the EWS server whose mailboxes the tests seed and inspect directly.
     */
    @Rule
    public StandInSession session = new StandInSession();

    @Before
    public void noAccountsYet() {
        // Empties the accounts list so the accounts screen always leads into a fresh setup.
        Accounts.setUp(null, new ArrayList<>(), null);
    }

    @After
    public void closeSession() throws Exception {
        // Always deletes the database of that one user id, whichever test ran.
        session.closeImAndDeleteDatabase("u-alice");
    }

    /** From the accounts list with no account to the EWS form, with the address and password typed. */
    private AccountEwsSetup openEwsForm(String email, String password) {
        // Builds and starts a new Accounts activity on each call, so it depends on the accounts
        // list being empty at that moment.
        return MailScreens.openEwsForm(Robolectric.buildActivity(Accounts.class).setup().get(), email, password);
    }

    /** Sets the account up through the screens and returns its inbox. */
    private MessageList setUp(String email, String password) {
        // Fills in the session server's URL, then finishes setup and returns the inbox screen.
        return MailScreens.setUp(openEwsForm(email, password), session.standIns.ews.url(), email, password);
    }

    private static ListView list(MessageList inbox) {
        ListView list = inbox.findViewById(R.id.mail_list);
        // Messages load asynchronously; waiting for at least one row lets callers read row 0
        // without racing the sync.
        await(() -> null != list.getAdapter() && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void aliceMailsBobAFileAndBobReadsAndDeletesIt() throws Exception {
        // The first row of a freshly set up inbox is expected to be the Welcome message.
        MessageList aliceInbox = setUp("alice@demo.test", "alice-secret");
        assertEquals("Welcome", ((com.melletix.k9.mail.Message) list(aliceInbox).getAdapter().getItem(0)).getSubject());
        // The inbox's intent carries the account UUID, and Preferences turns it into the Account
        // that compose needs.
        Account alice = Preferences.getPreferences(session.context).getAccount(aliceInbox.getIntent().getStringExtra(MessageList.EXTRA_ACCOUNT));

        File file = new File(session.context.getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
        // Passing the file path opens the compose screen with that file attached; next picks up
        // the activity it started.
        MessageCompose.compose(aliceInbox, alice, Collections.singletonList(file.getAbsolutePath()));
        MessageCompose compose = next(aliceInbox, MessageCompose.class);
        ((EditText) compose.findViewById(R.id.mail_compose_to)).setText("bob");
        // A bare name is typed and resolved; resolution runs in the background, so the test waits
        // for the full address to appear in the field.
        compose.findViewById(R.id.mail_compose_resolve).performClick();
        EditText to = compose.findViewById(R.id.mail_compose_to);
        await(() -> to.getText().toString().contains("bob@demo.test"));
        ((EditText) compose.findViewById(R.id.mail_compose_subject)).setText("Plan");
        ((EditText) compose.findViewById(R.id.mail_compose_body)).setText("See the file");
        compose.findViewById(R.id.mail_compose_send).performClick();
        // The compose screen finishes only after sending, so waiting for it puts the mailbox
        // checks after the send.
        await(compose::isFinishing);

        // The recipient's server inbox is read directly: the subject, the attachment name and its
        // UTF-8 content must survive the round trip, and the sender's SentItems must hold a copy.
        Mailbox.Item received = session.standIns.ews.mailbox.box("bob@demo.test").folder("Inbox").items.get(0);
        assertEquals("Plan", received.subject);
        assertEquals("plan.txt", received.attachments.get(0).name);
        assertEquals("the plan", new String(received.attachments.get(0).content, StandardCharsets.UTF_8));
        assertEquals("Plan", session.standIns.ews.mailbox.box("alice@demo.test").folder("SentItems").items.get(0).subject);

        // Empties the accounts list again, so the second user's setup also goes through the
        // no-account path.
        Accounts.setUp(null, new ArrayList<>(), null);
        MessageList bobInbox = setUp("bob@demo.test", "bob-secret");
        ListView bobList = list(bobInbox);
        assertEquals("Plan", ((com.melletix.k9.mail.Message) bobList.getAdapter().getItem(0)).getSubject());
        // Clicking row 0 opens the message view for that mail.
        shadowOf(bobList).performItemClick(0);
        MessageView view = next(bobInbox, MessageView.class);
        TextView attachments = view.findViewById(R.id.mail_view_attachments);
        // The attachment list is filled in asynchronously.
        await(() -> attachments.getText().toString().contains("plan.txt"));
        assertTrue(((TextView) view.findViewById(R.id.mail_view_body)).getText().toString().contains("See the file"));
        // received is the item object held in the server's folder list, so opening the mail must
        // have set its read flag.
        assertTrue(received.read);

        // Deleting moves the mail to DeletedItems on the server; it does not drop it outright.
        view.findViewById(R.id.mail_view_delete).performClick();
        await(view::isFinishing);
        assertFalse(session.standIns.ews.mailbox.box("bob@demo.test").folder("Inbox").items.contains(received));
        assertEquals("Plan", session.standIns.ews.mailbox.box("bob@demo.test").folder("DeletedItems").items.get(0).subject);
    }

    @Test
    public void aWrongPasswordShowsTheAuthErrorAndAnEmptyUserNameAToast() {
        AccountEwsSetup form = openEwsForm("carol@demo.test", "not-her-password");
        ((EditText) form.findViewById(R.id.account_server)).setText(session.standIns.ews.url());
        // The server URL is set by hand because openEwsForm only types the address and password.
        form.findViewById(R.id.next).performClick();
        await(() -> null != ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the authentication message, and no next screen is started, so the user
        // stays on the form.
        assertEquals(form.getString(R.string.account_setup_failed_dlg_auth_message_fmt), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(form).peekNextStartedActivity());

        ((EditText) form.findViewById(R.id.account_username)).setText("");
        // An empty user name is refused before any server call, so the toast is there at once
        // without awaiting.
        form.findViewById(R.id.next).performClick();
        assertEquals(form.getString(R.string.account_setup_username_not_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMailTheServerNeverGotIsNotReportedAsSent() {
        MessageList inbox = setUp("alice@demo.test", "alice-secret");
        Account alice = Preferences.getPreferences(session.context).getAccount(inbox.getIntent().getStringExtra(MessageList.EXTRA_ACCOUNT));
        MessageCompose.compose(inbox, alice, null);
        MessageCompose compose = next(inbox, MessageCompose.class);
        ((EditText) compose.findViewById(R.id.mail_compose_to)).setText("bob@demo.test");
        ((EditText) compose.findViewById(R.id.mail_compose_subject)).setText("Plan");
        // The server is stopped before sending, so the send cannot reach it.
        session.standIns.ews.stop();
        compose.findViewById(R.id.mail_compose_send).performClick();
        String failed = compose.getString(R.string.mail_send_failed);
        // The wait ends on either outcome, finishing or the failure toast; String.valueOf turns a
        // missing toast into the text null instead of throwing. The next assert then shows that
        // the failure branch was taken.
        await(() -> compose.isFinishing() || String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed));
        assertFalse(compose.isFinishing());
    }

    @Test
    public void mailOlderThanTheSyncWindowIsNotListed() {
        Mailbox.Item old = new Mailbox.Item();
        old.subject = "Last year";
        old.from = new Mailbox.Address("IT Desk", "it@demo.test");
        // Sixty days in milliseconds is 60 × 24 × 3600 × 1000 = 5,184,000,000, more than an int
        // can hold; the long literal 60L keeps the product in long arithmetic. The mail is dated
        // outside the sync window, so only Welcome should be listed.
        old.date = System.currentTimeMillis() - 60L * 24 * 3600 * 1000;
        session.standIns.ews.mailbox.box("carol@demo.test").folder("Inbox").items.add(old);
        ListView list = list(setUp("carol@demo.test", "carol-secret"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Welcome", ((com.melletix.k9.mail.Message) list.getAdapter().getItem(0)).getSubject());
    }

    @Test
    public void anEncodedSenderNameWithACommaStaysOneAddress() throws Exception {
        com.melletix.k9.mail.internet.MimeMessage message = new com.melletix.k9.mail.internet.MimeMessage();
        // The sender's name is an RFC 2047 Q-encoded word in which =2C is a comma. Because the
        // comma is inside the encoded word, it must not split the header into two addresses after
        // decoding.
        message.parse(new java.io.ByteArrayInputStream(("From: =?UTF-8?Q?M=C3=BCller=2C_J=C3=B6rg?= <joerg@example.test>\r\n"
                + "Subject: Hi\r\n\r\nHello\r\n").getBytes(StandardCharsets.US_ASCII)));
        com.melletix.k9.mail.Address[] from = message.getFrom();
        assertEquals(1, from.length);
        assertEquals("M\u00fcller, J\u00f6rg", from[0].getPersonal());
        assertEquals("joerg@example.test", from[0].getAddress());
    }

    @Test
    public void aFolderCountsOnlyItsUnreadMailAsUnread() throws Exception {
        Mailbox.Item seen = new Mailbox.Item();
        seen.subject = "Read already";
        seen.read = true;
        // The mail marked read joins the Welcome mail, so the inbox holds 2 messages and 1 unread.
        session.standIns.ews.mailbox.box("carol@demo.test").folder("Inbox").items.add(seen);
        Account carol = Preferences.getPreferences(session.context).newAccount();
        // The account is built straight from server settings, without the setup screens, and the
        // remote store answers the counts from the server.
        carol.setStoreUri(com.melletix.k9.mail.store.ExchangeEwsStore.buildStoreUri(new com.melletix.k9.mail.ServerSettings(
                "ExchangeEws", session.standIns.ews.url(), 443, com.melletix.k9.mail.ConnectionSecurity.NONE, null, "carol", "carol-secret")));
        com.melletix.k9.mail.Folder inbox = carol.getRemoteStore().getFolder(carol.getInboxFolderName());
        assertEquals(2, inbox.getMessageCount());
        assertEquals(1, inbox.getUnreadMessageCount());
    }

    @Test
    public void theCalendarListsTheAccountsMeetings() {
        MessageList inbox = setUp("carol@demo.test", "carol-secret");
        // The calendar button opens CalendarList, and its first row must be a meeting on this
        // account.
        inbox.findViewById(R.id.mail_list_calendar).performClick();
        CalendarList calendar = next(inbox, CalendarList.class);
        ListView list = calendar.findViewById(R.id.mail_calendar_list);
        await(() -> null != list.getAdapter() && list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Team meeting"));
    }

    @Test
    public void aPasswordTheServerNoLongerTakesRemovesTheAccount() throws Exception {
        Preferences preferences = Preferences.getPreferences(session.context);
        // A saved account carries a password the server does not accept, so its first sync fails
        // authentication.
        Account account = preferences.newAccount();
        account.setEmail("bob@demo.test");
        account.setStoreUri(com.melletix.k9.mail.store.ExchangeEwsStore.buildStoreUri(new com.melletix.k9.mail.ServerSettings(
                "ExchangeEws", session.standIns.ews.url(), 443, com.melletix.k9.mail.ConnectionSecurity.NONE, null, "bob", "old-password")));
        preferences.save(account);
        List<Intent> heard = new ArrayList<>();
        // A local broadcast receiver collects the auth-error intents, so the test can see which
        // account was reported.
        LocalBroadcastManager.getInstance(session.context).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                heard.add(intent);
            }
        }, new android.content.IntentFilter("ACTION_ACCOUNT_INCOMING_AUTH_ERROR"));

        Intent intent = new Intent(session.context, MessageList.class);
        intent.putExtra(MessageList.EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(MessageList.EXTRA_FOLDER, "Projects");
        // Opening the message list for the account's Projects folder starts the sync that fails.
        Robolectric.buildActivity(MessageList.class, intent).setup();
        await(() -> !heard.isEmpty());
        // The broadcast carries the account as a serializable extra, and the failed account has
        // been removed from Preferences.
        assertEquals(account.getUuid(), ((Account) heard.get(0).getSerializableExtra("ACTION_ERROR_ACCOUNT")).getUuid());
        assertNull(preferences.getAccount(account.getUuid()));
    }

    @Test
    public void anOrganisationAccountIsSetUpFromTheOrgsMailSettings() {
        session.loginAlice();
        com.selnotro.atwork.infrastructure.shared.AppSettings.getInstance().setCurrentOrgCode(session.context, "demo-org");
        // Clearing the map forces loadOrgSettings to fetch the settings again, and the wait ends
        // once the current org's entry is present.
        com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager.getInstance().orgSettingsMap = null;
        com.selnotro.atwork.manager.OrgSettingsManager.getInstance().loadOrgSettings(session.context, -1);
        await(() -> null != com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager.getInstance().orgSettingsMap
                && com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager.getInstance().orgSettingsMap.containsKey("demo-org"));
        // Mail reads the organisation's settings from K9; the finally block resets them to null so
        // later tests do not inherit them.
        com.melletix.k9.K9.setOrganizationSettings(com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager.getInstance().orgSettingsMap);
        try {
            Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
            AccountSetupBasics basics = next(accounts, AccountSetupBasics.class);
            ((EditText) basics.findViewById(R.id.mail_basics_email)).setText("alice@demo.test");
            ((EditText) basics.findViewById(R.id.mail_basics_password)).setText("alice-secret");
            basics.findViewById(R.id.mail_basics_next).performClick();
            AccountSetupAccountType type = next(basics, AccountSetupAccountType.class);
            AccountEwsSetup form = next(type, AccountEwsSetup.class);
            // The server field is already filled from the organisation's mail settings, and the
            // form moves on to the options screen without any typing.
            assertEquals(session.standIns.ews.url(), ((EditText) form.findViewById(R.id.account_server)).getText().toString());
            next(form, AccountSetupOptions.class);
        } finally {
            com.melletix.k9.K9.setOrganizationSettings(null);
        }
    }

    @Test
    public void carolCopiesAndLooksUpASenderThenMovesTheMailOutOfHerInbox() {
        MessageList inbox = setUp("carol@demo.test", "carol-secret");
        Mailbox.Item welcome = session.standIns.ews.mailbox.box("carol@demo.test").folder("Inbox").items.get(0);
        shadowOf(list(inbox)).performItemClick(0);
        MessageView view = next(inbox, MessageView.class);
        TextView from = view.findViewById(R.id.mail_view_from);
        // The sender line is filled in asynchronously.
        await(() -> from.getText().toString().contains("it@demo.test"));

        // A long click copies the sender's address to the clipboard.
        from.performLongClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) view.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("it@demo.test", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A short click asks to show or create a contact, with the bare address as the data's
        // scheme-specific part.
        from.performClick();
        Intent contact = shadowOf(view).getNextStartedActivity();
        assertEquals(android.provider.ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contact.getAction());
        assertEquals("it@demo.test", contact.getData().getSchemeSpecificPart());

        view.findViewById(R.id.mail_view_move).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The move dialog lists folder names, and the index of Projects is looked up so the test
        // does not depend on their order.
        int projects = java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf("Projects");
        shadowOf(dialog).clickOnItem(projects);
        await(view::isFinishing);
        Mailbox.Box carol = session.standIns.ews.mailbox.box("carol@demo.test");
        // A move leaves the mail only in Projects, neither in the Inbox nor in DeletedItems.
        assertFalse(carol.folder("Inbox").items.contains(welcome));
        assertTrue(carol.folders.stream().filter(f -> "Projects".equals(f.name)).findFirst().get().items.contains(welcome));
        assertFalse(carol.folder("DeletedItems").items.contains(welcome));
    }

    /** Taps the Me tab's row of the type, once it is listed. */
    private static void tapMeRow(com.selnotro.atwork.modules.main.activity.MainActivity main, com.selnotro.atwork.modules.aboutme.model.ListItemType type) {
        ListView rows = main.findViewById(R.id.me_function_list);
        com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter adapter = (com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter) rows.getAdapter();
        // The one-element array lets the lambda update the index. The rows load asynchronously, so
        // the search repeats until a matching type appears; if several rows match, the last one is
        // taken.
        int[] at = {-1};
        await(() -> {
            for (int i = 0; i < adapter.getCount(); i++) {
                at[0] = type == adapter.getAboutMeItem(i).type ? i : at[0];
            }
            return at[0] >= 0;
        });
        // Clicks through the ListView with no child view, using the found position as both
        // position and id.
        rows.performItemClick(null, at[0], at[0]);
    }

    @Test
    public void aliceMailsAFileFromHerDiskAndBobGetsItAsAnAttachment() throws Exception {
        // Puts a file on the organisation's disk before login, so the file list shows it.
        com.selnotro.atwork.modules.dropbox.DropboxDetailTest.seedFile(session, "f-minutes", "minutes.txt", "the minutes");
        com.selnotro.atwork.modules.main.activity.MainActivity main = StandInSession.loginOnLoginScreen("alice", "alice-secret");
        main.getBottomBar().findViewWithTag(com.selnotro.atwork.modules.main.activity.MainActivity.TAB_ME).performClick();
        tapMeRow(main, ListItemType.MAIL);
        // her account from the org's mail settings, which the EWS form checks by itself
        AccountSetupBasics basics = next(next(main, Accounts.class), AccountSetupBasics.class);
        ((EditText) basics.findViewById(R.id.mail_basics_email)).setText("alice@demo.test");
        ((EditText) basics.findViewById(R.id.mail_basics_password)).setText("alice-secret");
        basics.findViewById(R.id.mail_basics_next).performClick();
        AccountEwsSetup form = next(next(basics, AccountSetupAccountType.class), AccountEwsSetup.class);
        AccountSetupOptions options = next(form, AccountSetupOptions.class);
        options.findViewById(R.id.mail_options_done).performClick();
        next(options, MessageList.class);

        tapMeRow(main, ListItemType.DROPBOX);
        // Once the mail account is set up, the test goes back to the Me tab and opens the disk.
        OrgDropboxActivity disk = next(main, OrgDropboxActivity.class);
        ListView files = disk.findViewById(R.id.dropbox_file_list);
        int[] row = {-1};
        await(() -> {
            // The adapter can still be null while the list loads, so each pass checks it first.
            for (int i = 0; null != files.getAdapter() && i < files.getAdapter().getCount(); i++) {
                row[0] = "minutes.txt".equals(((Dropbox) files.getAdapter().getItem(i)).mFileName) ? i : row[0];
            }
            return row[0] >= 0;
        });
        files.performItemClick(files.getAdapter().getView(row[0], null, files), row[0], row[0]);
        DropboxFileDetailActivity detail = next(disk, DropboxFileDetailActivity.class);
        // The permission is granted before the more menu opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        detail.findViewById(R.id.more_function).performClick();
        // Running the main looper shows the action sheet's dialog fragment, so it can be found by
        // its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("TEXT_POP_DIALOG");
        ViewGroup items = sheet.getDialog().findViewById(R.id.action_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // The send-email row is found by its label text, not by its position in the sheet.
            if (detail.getString(R.string.send_email).equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }

        MessageCompose compose = next(detail, MessageCompose.class);
        ((EditText) compose.findViewById(R.id.mail_compose_to)).setText("bob@demo.test");
        ((EditText) compose.findViewById(R.id.mail_compose_subject)).setText("Minutes");
        compose.findViewById(R.id.mail_compose_send).performClick();
        await(compose::isFinishing);
        Mailbox.Item received = session.standIns.ews.mailbox.box("bob@demo.test").folder("Inbox").items.get(0);
        assertEquals("Minutes", received.subject);
        // The recipient field must hold exactly one address, with the disk file attached.
        assertEquals(1, received.to.size());
        assertEquals("minutes.txt", received.attachments.get(0).name);
        assertEquals("the minutes", new String(received.attachments.get(0).content, StandardCharsets.UTF_8));
    }

    @Test
    public void pastTheGestureLocksTimeoutHerMailAsksForTheCode() throws Exception {
        com.selnotro.atwork.modules.main.activity.MainActivity main = StandInSession.loginOnLoginScreen("alice", "alice-secret");
        // Saves a gesture code and enables the lock, so resuming after the timeout must ask for
        // it.
        AppSettings.getInstance().saveGestureCode(main, "1235");
        AppSettings.getInstance().setCodeLockEnabled(main, true);
        main.getBottomBar().findViewWithTag(com.selnotro.atwork.modules.main.activity.MainActivity.TAB_ME).performClick();
        tapMeRow(main, ListItemType.MAIL);
        // Starts the mail accounts screen from the intent that the Me row's tap produced.
        ActivityController<Accounts> mail = Robolectric.buildActivity(Accounts.class, shadowOf(main).getNextStartedActivity()).setup();

        // away from the app longer than the timeout
        mail.pause();
        // Moves the last lock time back by the timeout plus one second, so resuming counts as
        // being away too long.
        LoginUserInfo.getInstance().mLastCodeLockTime = System.currentTimeMillis() - AppConfig2.codeLockTimeout - 1000;
        mail.resume();
        Intent lock = shadowOf(mail.get()).getNextStartedActivity();
        assertEquals(GestureCodeLockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen is started in locking mode.
        assertTrue(lock.getBooleanExtra("action_locking", false));
    }
}
