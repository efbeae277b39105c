/*
 * Edits the user name, password and host held in the account's store URI. onCreate splits the
 * stored URI into the three fields. onNext rebuilds the URI from them, keeping the old scheme and
 * port, then opens the options step and closes. The makeDefault flag and the attachment paths pass
 * unchanged from this screen's intent to the next step.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.activity.K9Activity;
import com.selnotro.atwork.R;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The incoming server of a POP3, IMAP or WebDAV account: user name, password and server, kept in
 * the account's store URI; then the account options.
 */
public class AccountSetupIncoming extends K9Activity {

    private Account mAccount;

    private EditText mUsername;

    private EditText mPassword;

    private EditText mServer;

    public static void actionIncomingSettings(Context context, Account account, boolean makeDefault, ArrayList<String> attachmentPaths) {
        Intent intent = new Intent(context, AccountSetupIncoming.class);
        intent.putExtra("account", account.getUuid());
        intent.putExtra("makeDefault", makeDefault);
        intent.putStringArrayListExtra("ATTACHMENT_PATH", attachmentPaths);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra("account"));
        LinearLayout column = createColumn(true);
        mUsername = addEdit(column, R.id.mail_incoming_username, getString(R.string.account_setup_username_label), false);
        mPassword = addEdit(column, R.id.mail_incoming_password, getString(R.string.account_setup_password_label), true);
        mServer = addEdit(column, R.id.mail_incoming_server, getString(R.string.mail_server_hint), false);
        addButton(column, R.id.mail_incoming_next, getString(R.string.mail_next), v -> onNext());
        try {
            URI uri = new URI(mAccount.getStoreUri());
            // getUserInfo returns the decoded text. Splitting at the first colon only keeps any
            // colon inside the password. With no user info, both fields stay empty.
            String[] userInfo = null == uri.getUserInfo() ? new String[0] : uri.getUserInfo().split(":", 2);
            mUsername.setText(userInfo.length > 0 ? userInfo[0] : "");
            mPassword.setText(userInfo.length > 1 ? userInfo[1] : "");
            // If the stored URI does not parse, an error toast shows and the fields are left
            // blank.
            mServer.setText(uri.getHost());
        } catch (Exception e) {
            ToastHelper.showErrorToast(this, getString(R.string.account_setup_bad_uri, e.getMessage()));
        }
    }

    private void onNext() {
        try {
            URI old = new URI(mAccount.getStoreUri());
            // Both parts are URL-encoded again, and the spaces URLEncoder writes as "+" become
            // "%20". A ":" or "@" typed in either field is therefore encoded rather than written
            // raw into the URI.
            String userInfo = URLEncoder.encode(mUsername.getText().toString(), "UTF-8").replace("+", "%20") + ":" + URLEncoder.encode(mPassword.getText().toString(), "UTF-8").replace("+", "%20");
            mAccount.setStoreUri(old.getScheme() + "://" + userInfo + "@" + mServer.getText().toString().trim() + (-1 == old.getPort() ? "" : ":" + old.getPort()));
            // When the makeDefault extra is missing, the flag passed on is false.
            AccountSetupOptions.actionOptions(this, mAccount, getIntent().getBooleanExtra("makeDefault", false), getIntent().getStringArrayListExtra("ATTACHMENT_PATH"));
            finish();
        } catch (Exception e) {
            ToastHelper.showErrorToast(this, getString(R.string.account_setup_bad_uri, e.getMessage()));
        }
    }
}
