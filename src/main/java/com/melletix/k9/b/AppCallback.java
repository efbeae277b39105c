package com.melletix.k9.b;

import android.database.Cursor;

import com.melletix.k9.Account;
import com.selnotro.atwork.infrastructure.model.K9Contacts;

import java.util.List;

/**
 * What mail asks of the app: to tie accounts to the login user, to keep the addresses seen in
 * mail, to save an Exchange address book and to open the mail session.
 */
public interface AppCallback {

    /** An account was set up. */
    void onAccountAdded(Account account);

    /** An account was removed. */
    void onAccountRemoved(Account account);

    /** Addresses seen in mail, to keep for completing recipients. */
    void saveContacts(List<K9Contacts> contactsList);

    /** The kept addresses matching constraint. */
    Cursor queryContacts(String mimeType, CharSequence constraint);

    /** The Exchange address book of the account's user. */
    void saveExchangeContacts(String username, String identifier, List<microsoft.exchange.webservices.data.core.c.b.f> emailExchangeContacts);

    /** Mail came in for the account: open its session. */
    void openMailSession(String uuid);
}
