/*
 * Shows one message. onCreate builds the column of fields and buttons, then a worker thread loads
 * the whole message through MessagingController and passes it to show on the UI thread, which
 * fills the fields and keeps it in mMessage. Copying the sender, opening the contact, deleting and
 * moving all act on mMessage, and each path checks first that it is set. Delete and move run on
 * their own threads and close the screen when they succeed. Every exception on a worker thread
 * becomes a long toast.
 */
package com.melletix.k9.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.helper.ClipboardHelper;
import com.melletix.k9.helper.ContactsHelper;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.internet.MimeUtility;
import com.selnotro.atwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One message, read whole from the server and marked read: sender, recipients, subject, text and
 * attachment names; it can be deleted or moved.
 */
public class MessageView extends K9Activity {

    private Account mAccount;

    private String mFolder;

    /**
     * Stays null until the load finishes; the sender click, copySender, delete and pickFolder
     * check it before acting.
     */
    private Message mMessage;

    private TextView mFrom;

    private TextView mTo;

    private TextView mSubject;

    private TextView mBody;

    private TextView mAttachments;

    /**
     * The extras carry the account's uuid rather than the account itself, and onCreate looks the
     * account up again in Preferences.
     */
    public static void actionView(Context context, Account account, String folder, String uid) {
        Intent intent = new Intent(context, MessageView.class);
        intent.putExtra("account", account.getUuid());
        intent.putExtra("folder", folder);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra("account"));
        mFolder = getIntent().getStringExtra("folder");
        LinearLayout column = createColumn(true);
        mSubject = addText(column, R.id.mail_view_subject, "");
        mFrom = addText(column, R.id.mail_view_from, "");
        // A long click copies the first sender's address; copySender returns true, so the long
        // click is consumed.
        mFrom.setOnLongClickListener(v -> copySender());
        mFrom.setOnClickListener(v -> {
            if (null != mMessage && null != mMessage.getFrom() && mMessage.getFrom().length > 0) {
                ContactsHelper.create(this).showOrCreateContact(mMessage.getFrom()[0]);
            }
        });
        mTo = addText(column, R.id.mail_view_to, "");
        mAttachments = addText(column, R.id.mail_view_attachments, "");
        mBody = addText(column, R.id.mail_view_body, "");
        addButton(column, R.id.mail_view_delete, getString(R.string.mail_delete), v -> delete());
        addButton(column, R.id.mail_view_move, getString(R.string.mail_move), v -> pickFolder());
        // The load reaches the server, so it runs off the UI thread; show touches views, so it is
        // posted back with runOnUiThread.
        final String uid = getIntent().getStringExtra("uid");
        new Thread(() -> {
            try {
                Message message = MessagingController.getInstance(this).loadMessageForView(mAccount, mFolder, uid);
                runOnUiThread(() -> show(message));
            } catch (Exception e) {
                // toast posts to the UI thread itself, so it can be called from this worker
                // thread.
                toast(getString(R.string.mail_load_failed, e.getMessage()));
            }
        }, "mail-view").start();
    }

    private void show(Message message) {
        mMessage = message;
        mSubject.setText(message.getSubject());
        mFrom.setText(getString(R.string.mail_from_fmt, Address.toString(message.getFrom())));
        // Recipients are read under their own try, so a failure there only blanks the To line and
        // the rest of the message still shows.
        try {
            mTo.setText(getString(R.string.mail_to_fmt, Address.toString(message.getRecipients(Message.RecipientType.TO))));
        } catch (Exception e) {
            mTo.setText("");
        }
        // A message that is not a MimeMessage is read as "text/plain"; either way, the extracted
        // text is then rendered through Html.fromHtml.
        String mimeType = message instanceof MimeMessage ? ((MimeMessage) message).getMimeType() : "text/plain";
        mBody.setText(Html.fromHtml(MimeUtility.getText(message.getBody(), mimeType)));
        List<String> names = new ArrayList<>();
        for (Part part : MimeUtility.collectAttachments(message)) {
            names.add(MimeUtility.getFileName(part));
        }
        // With no attachments the line stays empty instead of showing the label with no names
        // after it.
        mAttachments.setText(names.isEmpty() ? "" : getString(R.string.mail_attachments_fmt, android.text.TextUtils.join(", ", names)));
    }

    private boolean copySender() {
        Address[] from = null == mMessage ? null : mMessage.getFrom();
        if (null != from && from.length > 0) {
            ClipboardHelper.getInstance(this).copyToClipboard("email", from[0].getAddress());
        }
        // Always true, so the long click counts as handled even when there is no sender to copy.
        return true;
    }

    private void delete() {
        if (null == mMessage) {
            return;
        }
        new Thread(() -> {
            try {
                MessagingController.getInstance(this).deleteMessages(mAccount, mFolder, new Message[]{mMessage});
                // finish must run on the UI thread, and it runs only after the server delete
                // returned without an exception.
                runOnUiThread(this::finish);
            } catch (Exception e) {
                toast(getString(R.string.mail_load_failed, e.getMessage()));
            }
        }, "mail-delete").start();
    }

    private void pickFolder() {
        if (null == mMessage) {
            return;
        }
        final List<String> folders = new ArrayList<>(mAccount.getFolderNames());
        // The current folder is removed, so it is not offered as a destination.
        folders.remove(mFolder);
        new AlertDialog.Builder(this)
                .setTitle(R.string.mail_move)
                .setItems(folders.toArray(new String[0]), (dialog, which) -> move(folders.get(which)))
                .show();
    }

    private void move(final String destination) {
        new Thread(() -> {
            try {
                MessagingController.getInstance(this).moveMessages(mAccount, mFolder, new Message[]{mMessage}, destination);
                runOnUiThread(this::finish);
            } catch (Exception e) {
                toast(getString(R.string.mail_load_failed, e.getMessage()));
            }
        }, "mail-move").start();
    }

    private void toast(final String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
    }
}
