/*
 * Lets the user rename the account and then finishes setup. onDone saves the account, tells the
 * app callback (when one is set) and the Accounts list of it, and enables the services. It then
 * opens either a new mail carrying the waiting attachment paths or the account's inbox, and closes
 * this screen.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;
import com.selnotro.atwork.R;

import java.util.ArrayList;

/**
 * The last setup step: the account's name. Done saves the account, tells the app of it and
 * opens its inbox, or the new mail when files wait to be sent.
 */
public class AccountSetupOptions extends K9Activity {

    private Account mAccount;

    private EditText mName;

    public static void actionOptions(Context context, Account account, boolean makeDefault, ArrayList<String> attachmentPaths) {
        Intent intent = new Intent(context, AccountSetupOptions.class);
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
        mName = addEdit(column, R.id.mail_options_name, getString(R.string.mail_account_name_hint), false);
        // Prefilled with the account's current name, so Done without edits keeps it.
        mName.setText(mAccount.getName());
        addButton(column, R.id.mail_options_done, getString(R.string.mail_done), v -> onDone());
    }

    private void onDone() {
        String name = mName.getText().toString().trim();
        // A blank name keeps the existing one rather than clearing it.
        if (!TextUtils.isEmpty(name)) {
            mAccount.setName(name);
        }
        // The account is saved first, so it is stored before the callback, the Accounts list or
        // the services are told of it.
        Preferences.getPreferences(this).save(mAccount);
        // appCallback is a static field that may be unset, so it is checked before use.
        if (null != Accounts.appCallback) {
            Accounts.appCallback.onAccountAdded(mAccount);
        }
        Accounts.addUserAccount(mAccount);
        K9.setServicesEnabled(this);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("ATTACHMENT_PATH");
        // A missing list and an empty list both mean no files are waiting, and the inbox opens
        // instead.
        if (null != paths && !paths.isEmpty()) {
            MessageCompose.compose(this, mAccount, paths);
        } else {
            Intent intent = new Intent(this, MessageList.class);
            intent.putExtra(MessageList.EXTRA_ACCOUNT, mAccount.getUuid());
            intent.putExtra(MessageList.EXTRA_FOLDER, mAccount.getInboxFolderName());
            startActivity(intent);
        }
        finish();
    }
}
