/*
 * Takes an address and a password, checks the address, and builds from them a store URI with
 * scheme "imap+ssl+" and a transport URI with scheme "smtp+tls+" on a host derived from the
 * domain, both stored on a new account. It then hands the account and any attachment paths to the
 * account-type step and closes. The paths arrive in the "ATTACHMENT_PATH" extra and are only
 * passed along.
 */
package com.melletix.k9.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melletix.k9.Account;
import com.melletix.k9.EmailAddressValidator;
import com.melletix.k9.Preferences;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.activity.K9Activity;
import com.selnotro.atwork.R;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The first setup step: the address and password of a new account, then the account type.
 */
public class AccountSetupBasics extends K9Activity {

    private EditText mEmail;

    private EditText mPassword;

    private ArrayList<String> mAttachmentPaths;

    public static void actionNewAccount(Context context) {
        context.startActivity(new Intent(context, AccountSetupBasics.class));
    }

    /**
     * Starts the setup of a new account, whose first mail is to carry the files at paths.
     */
    public static void actionNewAccountWithAttachments(Activity activity, ArrayList<String> paths) {
        Intent intent = new Intent(activity, AccountSetupBasics.class);
        intent.putStringArrayListExtra("ATTACHMENT_PATH", paths);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the screen was started through actionNewAccount; it is passed on as is.
        mAttachmentPaths = getIntent().getStringArrayListExtra("ATTACHMENT_PATH");
        LinearLayout column = createColumn(true);
        mEmail = addEdit(column, R.id.mail_basics_email, getString(R.string.mail_email_hint), false);
        mPassword = addEdit(column, R.id.mail_basics_password, getString(R.string.mail_password_hint), true);
        addButton(column, R.id.mail_basics_next, getString(R.string.mail_next), v -> onNext());
    }

    private void onNext() {
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (!new EmailAddressValidator().isValidAddress(email)) {
            ToastHelper.showToast(this, getString(R.string.mail_email_invalid));
            return;
        }
        try {
            // URLEncoder writes a space as "+", so in the password each "+" is turned into "%20";
            // a typed "+" is already "%2B" and is not affected. The user name is the whole
            // address, with its "@" encoded as "%40".
            String userInfo = URLEncoder.encode(email, "UTF-8") + ":" + URLEncoder.encode(password, "UTF-8").replace("+", "%20");
            String host = "mail." + email.substring(email.indexOf('@') + 1);
            Account account = Preferences.getPreferences(this).newAccount();
            account.setEmail(email);
            account.setName(email);
            // new URI throws on malformed text, and the catch turns that into an error toast.
            account.setStoreUri(new URI("imap+ssl+://" + userInfo + "@" + host).toString());
            account.setTransportUri(new URI("smtp+tls+://" + userInfo + "@" + host).toString());
            AccountSetupAccountType.launchSetupWithAttachments(this, account, true, mAttachmentPaths);
            // The screen closes only after the next step has started; on an exception it stays
            // open so the input can be corrected.
            finish();
        } catch (Exception e) {
            ToastHelper.showErrorToast(this, getString(R.string.account_setup_bad_uri, e.getMessage()));
        }
    }
}
