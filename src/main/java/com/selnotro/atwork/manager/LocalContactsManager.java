package com.selnotro.atwork.manager;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes contacts of a mail account into the phone's contacts, under a local account of the name.
 */
public class LocalContactsManager {

    /**
     * Adds one raw contact per item, named by its subject (the contact's display name), under the
     * account (name, type); false when the provider refused.
     */
    public static boolean saveContacts(Context context, String accountName, String accountType, List<microsoft.exchange.webservices.data.core.c.b.f> contacts) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (microsoft.exchange.webservices.data.core.c.b.f contact : contacts) {
            if (null == contact.getSubject()) {
                continue;
            }
            int back = operations.size();
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType).build());
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getSubject()).build());
        }
        if (operations.isEmpty()) {
            return true;
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
