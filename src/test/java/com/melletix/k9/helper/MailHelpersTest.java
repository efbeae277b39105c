/*
 * Tests three mail helpers against the session rule's context: organisation mail settings matched
 * by an account's domain, the identity picked for a reply, and copying a picked attachment. Every
 * account comes from Preferences.newAccount with only its email set.
 */
package com.melletix.k9.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.attachment.AttachmentLoader;
import com.melletix.k9.activity.misc.Attachment;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.internet.MimeMessage;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.EmailSettings;
import com.selnotro.atwork.infrastructure.shared.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MailHelpersTest {

    /**
     * Before each test the rule resets app state and supplies the context that account and the
     * helpers use.
     */
    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Only the email is set, which is all the helpers in these tests are given to match on.
     */
    private Account account(String email) {
        Account account = Preferences.getPreferences(session.context).newAccount();
        account.setEmail(email);
        return account;
    }

    @Test
    public void theOrganisationsMailSettingsPickExchangeForItsDomain() {
        // One organisation with one mail settings entry for the domain demo.test. It is registered
        // as the only organisation in K9 and made current in AppSettings, and the helpers below
        // read both.
        EmailSettings mail = new EmailSettings();
        mail.mDomain = "demo.test";
        mail.mExchangeHost = "ews";
        mail.serverUrl = "http://127.0.0.1:1/ews/exchange.asmx";
        OrganizationSettings org = new OrganizationSettings();
        org.mOrgCode = "demo-org";
        org.mEmailSettings = Collections.singletonList(mail);
        K9.setOrganizationSettings(Collections.singletonMap("demo-org", org));
        AppSettings.getInstance().setCurrentOrgCode(session.context, "demo-org");

        assertEquals(3, OrganizationSettingsHelper.getSettingsType(session.context, account("alice@demo.test")));
        // The upper-case domain still matches, so the domain comparison ignores case.
        assertTrue(OrganizationSettingsHelper.isOrganizationAccount(session.context, account("bob@DEMO.test")));
        // An address on another domain gets 0, unlike the 3 returned for the organisation's
        // domain.
        assertEquals(0, OrganizationSettingsHelper.getSettingsType(session.context, account("alice@other.test")));
        assertEquals(2, OrganizationSettingsHelper.getIncomingSecurity(session.context, account("alice@demo.test")));
        // Clears the static settings so later tests start without them; a failed assertion above
        // skips this line.
        K9.setOrganizationSettings(null);
    }

    @Test
    public void aReplyGoesOutAsTheAddressTheMailCameTo() throws Exception {
        Account alice = account("alice@demo.test");
        MimeMessage message = new MimeMessage();
        // Only the CC entry matches the account, and it is in upper case with a display name. The
        // expected result is the account's own lower-case spelling, so the match ignores case.
        message.setRecipients(Message.RecipientType.TO, new Address[]{new Address("bob@demo.test")});
        message.setRecipients(Message.RecipientType.CC, new Address[]{new Address("ALICE@demo.test", "Alice")});
        assertEquals("alice@demo.test", IdentityHelper.findIdentityForMessage(alice, message).getEmail());
    }

    @Test
    public void aPickedAttachmentIsCopiedToATempFile() throws Exception {
        File picked = new File(session.context.getFilesDir(), "notes.txt");
        // A five-byte file in the app's files directory serves as the user's pick, addressed by a
        // file URI.
        Files.write(picked.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        Attachment attachment = new Attachment();
        attachment.uri = Uri.fromFile(picked);
        attachment.state = Attachment.LoadingState.METADATA;
        // loadInBackground is called directly, so the copy runs on this thread and needs no
        // looper. The assertions expect state COMPLETE, a filename under the cache directory and
        // the same bytes.
        Attachment loaded = new AttachmentLoader(session.context, attachment).loadInBackground();
        assertEquals(Attachment.LoadingState.COMPLETE, loaded.state);
        assertTrue(loaded.filename.startsWith(session.context.getCacheDir().getAbsolutePath()));
        assertEquals("notes", new String(Files.readAllBytes(new File(loaded.filename).toPath()), StandardCharsets.UTF_8));
    }
}
