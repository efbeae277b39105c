/*
 * Shows the messages of one folder of an account. onCreate resolves account and folder from the
 * extras, with a MessageReference overriding both; when no account matches it fills only the title
 * bar and stops. Otherwise it wires compose, calendar and row taps, and load syncs the folder from
 * the server on a worker thread before showing it. onResume redraws from what MessagingController
 * holds for the folder, without syncing.
 */
package com.melletix.k9.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.selnotro.atwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail list of one folder of a mail account, given by the "account" and "folder" extras (or
 * a "message_reference", whose message is opened as well). The list is read from the server when
 * the screen opens; a tap opens the message.
 */
public class MessageList extends K9Activity {

    public static final String EXTRA_ACCOUNT = "account";

    public static final String EXTRA_FOLDER = "folder";

    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";

    private Account mAccount;

    private String mFolder;

    private ListView mListView;

    private final List<Message> mMessages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_message_list);

        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        String folder = getIntent().getStringExtra(EXTRA_FOLDER);
        MessageReference reference = (MessageReference) getIntent().getSerializableExtra(EXTRA_MESSAGE_REFERENCE);
        // A reference wins over the account and folder extras; its uid is kept to open that
        // message after the load.
        if (null != reference) {
            account = reference.accountUuid;
            folder = reference.folderName;
        }
        mAccount = Preferences.getPreferences(this).getAccount(account);
        // With no folder given the inbox is used; when no account matches, the folder stays as
        // given, possibly null.
        mFolder = null == folder && null != mAccount ? mAccount.getInboxFolderName() : folder;

        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(mFolder);
        TextView accountView = findViewById(R.id.tv_mail_account);
        // Falls back to the raw UUID extra when no account matches.
        accountView.setText(null == mAccount ? account : mAccount.getEmail());
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        // Without an account, the list, buttons and load stay unset; mListView stays null, which
        // onResume checks.
        if (null == mAccount) {
            return;
        }
        findViewById(R.id.mail_list_compose).setOnClickListener(v -> MessageCompose.compose(this, mAccount, new ArrayList<>()));
        findViewById(R.id.mail_list_calendar).setOnClickListener(v -> CalendarList.actionShow(this, mAccount));
        mListView = findViewById(R.id.mail_list);
        // The row position indexes mMessages, which show keeps in step with the adapter.
        mListView.setOnItemClickListener((parent, view, position, id) ->
                MessageView.actionView(this, mAccount, mFolder, mMessages.get(position).getUid()));
        load(null == reference ? null : reference.uid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list first shows what the controller
        // already holds and load replaces it when the sync ends.
        if (null != mListView) {
            show(MessagingController.getInstance(this).getMessages(mAccount, mFolder));
        }
    }

    /**
     * Reads the folder from the server on a worker thread, then shows it (and opens the message
     * with openUid, when given).
     */
    private void load(final String openUid) {
        final Activity activity = this;
        new Thread(() -> {
            try {
                // Only after the sync returns are the messages read and the views touched, on the
                // UI thread.
                MessagingController.getInstance(activity).synchronizeMailbox(mAccount, mFolder, null, null);
                runOnUiThread(() -> {
                    show(MessagingController.getInstance(activity).getMessages(mAccount, mFolder));
                    // The referenced message opens after the list is filled, so going back from it
                    // lands on the filled list.
                    if (null != openUid) {
                        MessageView.actionView(activity, mAccount, mFolder, openUid);
                    }
                });
            } catch (Exception e) {
                // On failure the list keeps whatever onResume showed last.
                runOnUiThread(() -> Toast.makeText(activity, getString(R.string.mail_load_failed, e.getMessage()), Toast.LENGTH_LONG).show());
            }
        }, "mail-list").start();
    }

    private void show(List<Message> messages) {
        mMessages.clear();
        // mMessages is the adapter's backing list, so it is cleared and refilled rather than
        // replaced.
        mMessages.addAll(messages);
        // The empty view shows only when the folder has no messages.
        findViewById(R.id.mail_list_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        mListView.setAdapter(new ArrayAdapter<Message>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mMessages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Message message = getItem(position);
                TextView subject = row.findViewById(android.R.id.text1);
                subject.setText(message.getSubject());
                // Unread messages, those without SEEN, are bold; the typeface is set on every call
                // because rows are reused through convertView.
                subject.setTypeface(null, message.isSet(Flag.SEEN) ? Typeface.NORMAL : Typeface.BOLD);
                ((TextView) row.findViewById(android.R.id.text2)).setText(Address.toString(message.getFrom()));
                return row;
            }
        });
    }
}
