package com.melletix.k9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melletix.k9.Account;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.b.AppCallback;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts of the login user. A tap opens the account's inbox; with no account the
 * setup starts.
 */
public class Accounts extends K9Activity {

    /**
     * The app's side of mail (its account rows and address book), set by the app through setUp.
     */
    public static AppCallback appCallback;

    private static final List<Account> sUserAccounts = new ArrayList<>();

    private static User sSelfUser;

    private ListView mList;

    /**
     * The app hands in its callback, the accounts of the login user and the login user.
     */
    public static synchronized void setUp(AppCallback callback, List<Account> userAccounts, User selfUser) {
        appCallback = callback;
        sUserAccounts.clear();
        if (null != userAccounts) {
            sUserAccounts.addAll(userAccounts);
        }
        sSelfUser = selfUser;
    }

    /**
     * An account set up for the login user just now.
     */
    public static synchronized void addUserAccount(Account account) {
        sUserAccounts.add(account);
    }

    /**
     * The login user's accounts as the app last handed them in.
     */
    public static synchronized List<Account> getUserAccounts() {
        return new ArrayList<>(sUserAccounts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mail_accounts_title);
        LinearLayout column = createColumn(false);
        addButton(column, R.id.mail_accounts_add, getString(R.string.mail_add_account), v -> AccountSetupBasics.actionNewAccount(this));
        mList = new ListView(this);
        mList.setId(R.id.mail_accounts_list);
        column.addView(mList);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            Account account = getUserAccounts().get(position);
            Intent intent = new Intent(this, MessageList.class);
            intent.putExtra(MessageList.EXTRA_ACCOUNT, account.getUuid());
            intent.putExtra(MessageList.EXTRA_FOLDER, account.getInboxFolderName());
            startActivity(intent);
        });
        if (getUserAccounts().isEmpty()) {
            AccountSetupBasics.actionNewAccount(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> names = new ArrayList<>();
        for (Account account : getUserAccounts()) {
            names.add(account.getName() + "\n" + account.getEmail());
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
