/*
 * Builds and sends one mail. composeTo and compose build the intent carrying the account UUID, the
 * attachment paths and, optionally, preset recipients; onCreate builds a scrolling column of
 * fields from it. Check names and send each run on a worker thread, calling MessagingController
 * and reporting back through toasts on the UI thread. Sending turns the body into escaped HTML,
 * adds each file through the account's LocalStore, sends, then saves the recipients as contacts
 * and closes the screen.
 */
package com.melletix.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.helper.ContactsHelper;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.internet.MimeBodyPart;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.internet.MimeMultipart;
import com.melletix.k9.mail.internet.TextBody;
import com.melletix.k9.mail.store.LocalStore;
import com.selnotro.atwork.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A new mail of an account: recipients (names can be checked against the server), subject, text
 * and the files given to attach. Send hands it to the account's store.
 */
public class MessageCompose extends K9Activity {

    /**
     * Looked up from the "account" extra in onCreate; both check names and send use it.
     */
    private Account mAccount;

    /**
     * Attachment file paths from the "ATTACHMENT_PATH" extra; onCreate makes sure this is never
     * null.
     */
    private ArrayList<String> mPaths;

    private EditText mTo;

    private EditText mCc;

    private EditText mSubject;

    private EditText mBody;

    /**
     * A new mail of the login user's first account to the addresses; with no account the setup
     * starts.
     */
    public static void composeTo(Context context, List<String> addresses) {
        List<Account> accounts = Accounts.getUserAccounts();
        // Prefers the first of the login user's accounts, then the first stored account; with
        // neither, the next line opens the account setup instead, and the recipients are still put
        // on that intent.
        Account account = accounts.isEmpty() ? Preferences.getPreferences(context).getDefaultAccount() : accounts.get(0);
        Intent intent = null == account ? new Intent(context, AccountSetupBasics.class) : intent(context, account, null);
        if (null != addresses) {
            intent.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[0]));
        }
        // Starting an activity from a context that is not an activity, such as a service or the
        // application, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A new mail of the account carrying the files at paths.
     */
    public static void compose(Activity activity, Account account, List<String> paths) {
        activity.startActivity(intent(activity, account, paths));
    }

    /**
     * The paths are copied and null becomes an empty list, so onCreate always finds the extra.
     */
    private static Intent intent(Context context, Account account, List<String> paths) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra("account", account.getUuid());
        intent.putStringArrayListExtra("ATTACHMENT_PATH", null == paths ? new ArrayList<>() : new ArrayList<>(paths));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mail_compose);
        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra("account"));
        mPaths = getIntent().getStringArrayListExtra("ATTACHMENT_PATH");
        // An intent from elsewhere may lack the extra; an empty list keeps the loops below
        // working.
        if (null == mPaths) {
            mPaths = new ArrayList<>();
        }
        LinearLayout column = createColumn(true);
        mTo = addEdit(column, R.id.mail_compose_to, getString(R.string.mail_to_hint), false);
        String[] to = getIntent().getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (null != to) {
            // Two preset addresses show as one text joined by ", ".
            mTo.setText(TextUtils.join(", ", to));
        }
        addButton(column, R.id.mail_compose_resolve, getString(R.string.mail_check_names), v -> resolveNames());
        mCc = addEdit(column, R.id.mail_compose_cc, getString(R.string.mail_cc_hint), false);
        mSubject = addEdit(column, R.id.mail_compose_subject, getString(R.string.mail_subject_hint), false);
        mBody = addEdit(column, R.id.mail_compose_body, getString(R.string.mail_body_hint), false);
        List<String> names = new ArrayList<>();
        for (String path : mPaths) {
            names.add(new File(path).getName());
        }
        // Shows only the file names, not their folders; with no attachments the text is empty but
        // the view is still added.
        TextView attachments = addText(column, R.id.mail_compose_attachments,
                names.isEmpty() ? "" : getString(R.string.mail_attachments_fmt, TextUtils.join(", ", names)));
        // These are 12 raw pixels, not scaled by density as createColumn's padding is.
        attachments.setPadding(0, 12, 0, 12);
        addButton(column, R.id.mail_compose_send, getString(R.string.mail_send), v -> send());
    }

    /**
     * Looks the To text up among the server's users and puts the addresses found in its place.
     */
    private void resolveNames() {
        // The whole trimmed To text is the search term; blank text does nothing.
        final String term = mTo.getText().toString().trim();
        if (term.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                Address[] found = MessagingController.getInstance(this).resolveContacts(mAccount, term);
                // Only a non-empty result whose first entry is not null replaces the To text; no
                // match leaves what the user typed.
                if (null != found && found.length > 0 && null != found[0]) {
                    runOnUiThread(() -> mTo.setText(Address.toString(found)));
                }
            } catch (Exception e) {
                // toast posts to the UI thread itself, so the worker can call it directly.
                toast(getString(R.string.mail_load_failed, e.getMessage()));
            }
        }, "mail-resolve").start();
    }

    private void send() {
        final Address[] to = Address.parse(mTo.getText().toString());
        // Nothing is sent without at least one parsed To address; Cc may be empty.
        if (0 == to.length) {
            Toast.makeText(this, R.string.mail_no_recipient, Toast.LENGTH_SHORT).show();
            return;
        }
        final Address[] cc = Address.parse(mCc.getText().toString());
        final String subject = mSubject.getText().toString();
        // Escapes first, so "<" becomes "&lt;", then turns each newline into <br> so line breaks
        // survive as HTML.
        final String html = TextUtils.htmlEncode(mBody.getText().toString()).replace("\n", "<br>");
        // The fields are read above on the UI thread; the worker uses only those values and
        // mPaths.
        new Thread(() -> {
            try {
                MimeMessage message = new MimeMessage();
                message.setFrom(new Address(mAccount.getEmail(), mAccount.getName()));
                message.setRecipients(Message.RecipientType.TO, to);
                message.setRecipients(Message.RecipientType.CC, cc);
                message.setSubject(subject);
                // A mixed multipart: the HTML body first, then one part per file in mPaths order.
                MimeMultipart multipart = new MimeMultipart("mixed");
                multipart.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
                LocalStore localStore = LocalStore.getLocalInstance(mAccount, this);
                for (String path : mPaths) {
                    // The type is guessed from the file name's extension; names with no known type
                    // go as application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(path);
                    multipart.addBodyPart(localStore.addAttachment(path, null == type ? "application/octet-stream" : type));
                }
                message.setBody(multipart);
                MessagingController.getInstance(this).sendMessage(mAccount, message);
                // Recipients are saved as contacts only after sendMessage returns without
                // throwing; a failure skips this, the success toast and the finish.
                ContactsHelper.create(this).saveContacts(to);
                toast(getString(R.string.mail_sent));
                runOnUiThread(this::finish);
            } catch (Exception e) {
                toast(getString(R.string.mail_send_failed) + ": " + e.getMessage());
            }
        }, "mail-send").start();
    }

    private void toast(final String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
    }
}
