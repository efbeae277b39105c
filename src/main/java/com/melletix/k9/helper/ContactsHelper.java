/*
 * Wraps contact lookups and contact-screen intents. Address lookups go to the platform contacts
 * provider through queryContactByEmail. Search and saving go to Accounts.appCallback, keyed by the
 * default account's email, and are skipped when that callback is unset. The result of the picker
 * check is cached in contactIntentResolvable after its first use.
 */
package com.melletix.k9.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.melletix.k9.EmailAddressValidator;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContactsHelper {
    /**
     * Column order matters: readContactFromIntent reads index 1 as the display name and index 2 as
     * the email address.
     */
    protected static final String[] PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Email._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Email.DATA,
        ContactsContract.CommonDataKinds.Email.CONTACT_ID
    };

    public static ContactsHelper create(Context context) {
        return new ContactsHelper(context);
    }

    protected Context mContext;
    protected ContentResolver mContentResolver;
    /**
     * Boxed so that null means not checked yet; hasContactPicker fills it on its first call.
     */
    protected Boolean contactIntentResolvable;

    protected ContactsHelper(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    public void showOrCreateContact(Address address) {
        // The mailto URI lets the contacts app find an existing contact by address, or offer to
        // create one using the description and the optional name.
        Uri uri = Uri.fromParts("mailto", address.getAddress(), null);
        Intent i = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
        // NEW_TASK is needed because mContext is not necessarily an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(uri);
        i.putExtra(ContactsContract.Intents.EXTRA_CREATE_DESCRIPTION,
                address.toString());
        String name = address.getPersonal();
        if (name != null) {
            i.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        mContext.startActivity(i);
    }

    public void insertOrEditContact(String contactNumber) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // The number is URI-decoded first, so input such as %2B49 becomes +49 in the phone field.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, android.net.Uri.decode(contactNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * True when the provider lookup returns at least one row; a null cursor counts as no contact.
     */
    public boolean hasContact(String mail) {
        boolean contains = false;
        Cursor cursor = queryContactByEmail(mail);
        if (cursor != null) {
            contains = cursor.getCount() > 0;
            cursor.close();
        }
        return contains;
    }

    /**
     * Returns null when the app's callback is not set. The search is limited to contacts
     * stored under the default account's email.
     */
    public Cursor searchContacts(CharSequence constraint) {
        Cursor contacs = null;
        if (Accounts.appCallback != null) {
            contacs = Accounts.appCallback
                    .queryContacts(Preferences.getPreferences(mContext).getDefaultAccount().getEmail(), constraint);
        }
        if (contacs != null) {
            // Touch the cursor so its data is loaded right away
            contacs.getCount();
        }
        return contacs;
    }

    /**
     * Returns the display name from the first row of queryContactByEmail's ordering, so the
     * most-contacted match wins. Returns null for a null address, no match or a null cursor.
     */
    public String lookupContactName(String mailAddress) {
        if (mailAddress == null) {
            return null;
        }

        String personal = null;
        Cursor cursor = queryContactByEmail(mailAddress);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                personal = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            cursor.close();
        }
        return personal;
    }

    public String readContactName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("contact_name"));
    }

    public String readContactAddress(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("contact_addr_"));
    }

    /**
     * Entries with an empty or invalid address are skipped. Every saved contact gets a new random
     * id and the default account's email. Nothing is saved if the app's callback is not set.
     */
    public void saveContacts(Address[] addresses) {
        // Collected first so that the callback receives all valid contacts in a single batch.
        List<K9Contacts> K9Contactss = new ArrayList<>();
        EmailAddressValidator validator = new EmailAddressValidator();
        for (Address address : addresses) {
            String email = address.getAddress();
            if (!TextUtils.isEmpty(email)) {
                if (validator.isValidAddress(email)) {
                    K9Contacts k9Contacts = new K9Contacts();
                    k9Contacts.mId = UUID.randomUUID().toString();
                    k9Contacts.contactName = address.getPersonal();
                    k9Contacts.contactAddr = email;
                    k9Contacts.mailBoxId = Preferences.getPreferences(mContext).getDefaultAccount().getEmail();

                    K9Contactss.add(k9Contacts);
                }
            }
        }

        if (Accounts.appCallback != null) {
            Accounts.appCallback.saveContacts(K9Contactss);
        }
    }

    private Cursor queryContactByEmail(String mailAddress) {
        // The address is URI-encoded so that characters such as @ or + stay inside a single path
        // segment of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                Uri.encode(mailAddress));
        // Sorted by contact count descending, then by name and row id, so callers that take the
        // first row get the most-used match.
        return mContentResolver.query(uri, PROJECTION, null, null,
                ContactsContract.Contacts.TIMES_CONTACTED + " DESC, " +
                        ContactsContract.Contacts.DISPLAY_NAME + ", " +
                        ContactsContract.CommonDataKinds.Email._ID);
    }

    public Intent createPickContactIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    public ContactItem readContactFromIntent(Intent intent) {
        Cursor cursor = null;
        ArrayList<String> emailAddresses = new ArrayList<>();
        try {
            // The last segment of the picked contact URI is the contact id, which is used to
            // select that contact's email rows.
            String id = intent.getData().getLastPathSegment();
            cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { id }, null);

            if (cursor == null) {
                return null;
            }
            String name = null;
            // Every non-null address is collected; the name comes from the first row, and later
            // rows fill it in only while it is still null.
            while (cursor.moveToNext()) {
                final String email = cursor.getString(2);
                if (email != null) {
                    emailAddresses.add(email);
                }

                if (name == null) {
                    name = cursor.getString(1);
                }
            }

            // A contact with no email address is treated as no result.
            if (emailAddresses.size() == 0) {
                return null;
            }

            // Falls back to the first address. For example, rows a@x and b@x with no name give the
            // name a@x.
            if (name == null) {
                name = emailAddresses.get(0);
            }

            return new ContactItem(name, emailAddresses);

        } catch (Exception e) {
            Log.e("k9", "Failed to get email data", e);

            return null;

        } finally {
            // Runs on every exit, including the early null returns.
            Utility.closeQuietly(cursor);
        }
    }

    public boolean hasContactPicker() {
        // Checked once per helper instance; each helper from create runs the package manager query
        // again.
        if (contactIntentResolvable == null) {
            contactIntentResolvable = mContext.getPackageManager()
                    .queryIntentActivities(createPickContactIntent(), 0).isEmpty() == false;
        }
        return contactIntentResolvable;
    }
}
