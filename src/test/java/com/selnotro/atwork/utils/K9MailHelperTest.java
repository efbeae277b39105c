package com.selnotro.atwork.utils;

import static com.melletix.k9.activity.MailScreens.next;
import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.MailScreens;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;
import com.melletix.k9.activity.MessageView;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.velbevan.db.service.UserDatabase;
import com.velbevan.db.service.dao.K9AccountDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's doors into mail (the Me tab's mail row, mail from a chat, a cloud-disk file sent by
 * mail), for Alice, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class K9MailHelperTest {

    @Rule
    public StandInSession session = new StandInSession();

    private Activity host;

    @Before
    public void aliceIsLoggedIn() {
        Accounts.setUp(null, new ArrayList<>(), null);
        session.loginAlice();
        // A plain Activity is enough as the host: the helper only needs something to start the
        // mail screens from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        K9MailHelper.initK9Mail(host);
    }

    @After
    public void closeDb() {
        // The user database name is the user id plus the configured suffix, and it must match the
        // name used when it was opened.
        String db = "u-alice" + AppConfig2.USER_DB_SUFFIX;
        UserDatabase.getInstance(session.context, db).close();
        UserDatabase.deleteDatabase(session.context, db);
    }

    /** The mail row with no account: the setup, after which the account is Alice's. */
    private MessageList setUpFromTheMailRow() {
        K9MailHelper.openEmail(host, false);
        Accounts accounts = next(host, Accounts.class);
        return MailScreens.setUp(MailScreens.openEwsForm(accounts, "alice@demo.test", "alice-secret"),
                session.standIns.ews.url(), "alice@demo.test", "alice-secret");
    }

    @Test
    public void theMailRowSetsUpAnAccountAndThenListsAlicesAccounts() {
        // Before setup there is no account; after it, one exists.
        assertFalse(K9MailHelper.hasK9Accounts(session.context));
        setUpFromTheMailRow();
        assertTrue(K9MailHelper.hasK9Accounts(session.context));

        K9MailHelper.openEmail(host, false);
        Accounts accounts = next(host, Accounts.class);
        ListView list = accounts.findViewById(R.id.mail_accounts_list);
        // Opening the mail row again now lists exactly one account, and it is Alice's.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("alice@demo.test"));
    }

    @Test
    public void oneUnreadMailOpensThatMailAndClearsTheCount() {
        setUpFromTheMailRow();
        K9Account row = K9AccountDao.getInstance().queryByIdentifier("u-alice").get(0);
        row.unread = 1;
        row.latestemailid = session.standIns.ews.mailbox.box("alice@demo.test").folder("Inbox").items.get(0).id;
        K9AccountDao.getInstance().update(row);
        List<Intent> cleared = new ArrayList<>();
        // Records every clear-unread broadcast, so the test can tell that opening the mail
        // announced it.
        session.context.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                cleared.add(intent);
            }
        }, new android.content.IntentFilter(com.selnotro.atwork.infrastructure.BaseApplication.ACTION_CLEAR_EMAIL_UNREAD));

        K9MailHelper.openEmail(host, true);
        MessageList inbox = next(host, MessageList.class);
        // The inbox opens first, and then the single unread mail inside it.
        MessageView view = next(inbox, MessageView.class);
        TextView subject = view.findViewById(R.id.mail_view_subject);
        await(() -> "Welcome".equals(subject.getText().toString()));
        // Viewing the mail resets the stored unread count to 0.
        assertEquals(0, K9AccountDao.getInstance().queryByIdentifier("u-alice").get(0).unread);
        // The broadcast may arrive after the screen is shown, so it is awaited.
        await(() -> !cleared.isEmpty());
    }

    @Test
    public void aCloudDiskFileIsSentByMailFromTheOnlyAccount() throws Exception {
        setUpFromTheMailRow();
        File file = new File(session.context.getFilesDir(), "report.pdf");
        // A small file in the app's files directory, starting with the PDF header bytes, stands
        // for the cloud-disk download.
        Files.write(file.toPath(), "%PDF".getBytes(StandardCharsets.UTF_8));
        Dropbox dropbox = new Dropbox();
        dropbox.mLocalPath = file.getAbsolutePath();

        // The file is sent by its local path in mLocalPath.
        K9MailHelper.sendDropboxByEmail(host, null, dropbox);
        MessageCompose compose = next(host, MessageCompose.class);
        assertTrue(((TextView) compose.findViewById(R.id.mail_compose_attachments)).getText().toString().contains("report.pdf"));
        // With a single account, compose opens on it without asking, so the account extra equals
        // that account's UUID.
        assertEquals(Preferences.getPreferences(session.context).getAccounts()[0].getUuid(), compose.getIntent().getStringExtra("account"));
    }

    @Test
    public void anAddressAliceMailsIsKeptAmongHerMailContacts() {
        MessageList inbox = setUpFromTheMailRow();
        inbox.findViewById(R.id.mail_list_compose).performClick();
        MessageCompose compose = next(inbox, MessageCompose.class);
        ((android.widget.EditText) compose.findViewById(R.id.mail_compose_to)).setText("Bob <bob@demo.test>");
        // Sending finishes the compose screen, and the recipient is then recorded as a contact.
        compose.findViewById(R.id.mail_compose_send).performClick();
        await(compose::isFinishing);
        android.database.Cursor found = com.melletix.k9.helper.ContactsHelper.create(session.context).searchContacts("bob");
        assertTrue(found.moveToFirst());
        assertEquals("bob@demo.test", found.getString(found.getColumnIndex("contact_addr_")));
        assertEquals("Bob", found.getString(found.getColumnIndex("contact_name")));
        found.close();
    }
}
