/*
 * Keeps the accounts in a list in memory, loaded once from a private shared-preferences file as a
 * JSON array and written back whole on each save or delete. getPreferences holds one instance per
 * application context and binds K9 to that context first. Access to the list is synchronized on
 * the instance.
 */
package com.melletix.k9;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melletix.k9.activity.Accounts;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts, kept in the app's shared preferences as JSON.
 */
public class Preferences {

    private static final String SP_NAME = "k9_accounts";

    private static final String KEY_ACCOUNTS = "accounts";

    private static Preferences sInstance;

    private final Context mContext;

    private final SharedPreferences mStorage;

    private final List<Account> mAccounts = new ArrayList<>();

    private Preferences(Context context) {
        mContext = context;
        mStorage = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key reads as "[]", an empty array; Gson returns null for an empty string,
        // hence the check.
        Account[] saved = new Gson().fromJson(mStorage.getString(KEY_ACCOUNTS, "[]"), Account[].class);
        if (null != saved) {
            for (Account account : saved) {
                mAccounts.add(account);
            }
        }
    }

    public static synchronized Preferences getPreferences(Context context) {
        // Rebinds K9 when it has no context or a different one, so K9.app matches the context this
        // instance is built on.
        if (null == K9.app || K9.app != context.getApplicationContext()) {
            K9.getInstance(context);
        }
        // A different application context replaces the instance and rereads storage; the same
        // context keeps the cached list, which may hold accounts from newAccount that were never
        // saved.
        if (null == sInstance || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new Preferences(context.getApplicationContext());
        }
        return sInstance;
    }

    public static Preferences getInstance(Context context) {
        return getPreferences(context);
    }

    /**
     * A new account, listed at once; it is written to storage by save.
     */
    public synchronized Account newAccount() {
        Account account = new Account();
        mAccounts.add(account);
        return account;
    }

    public synchronized Account[] getAccounts() {
        return mAccounts.toArray(new Account[0]);
    }

    public synchronized Account getAccount(String uuid) {
        for (Account account : mAccounts) {
            if (account.getUuid().equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account getDefaultAccount() {
        return mAccounts.isEmpty() ? null : mAccounts.get(0);
    }

    public synchronized void save(Account account) {
        // Adds the account only when its UUID is not listed yet, so saving twice keeps one entry;
        // the whole list is rewritten either way.
        if (null == getAccount(account.getUuid())) {
            mAccounts.add(account);
        }
        store();
    }

    /**
     * Removes the account; the app hears of it through the mail callback.
     */
    public void deleteAccount(Account account) {
        synchronized (this) {
            Account kept = getAccount(account.getUuid());
            if (null == kept) {
                return;
            }
            mAccounts.remove(kept);
            store();
        }
        // The callback runs outside the lock and after storage is updated; an unknown account
        // returns early above, with no callback.
        if (null != Accounts.appCallback) {
            Accounts.appCallback.onAccountRemoved(account);
        }
    }

    private void store() {
        // apply writes in the background without reporting failure, and the JSON holds every
        // listed account, including ones never passed to save.
        mStorage.edit().putString(KEY_ACCOUNTS, new Gson().toJson(mAccounts)).apply();
    }
}
