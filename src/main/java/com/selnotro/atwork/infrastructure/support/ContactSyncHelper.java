/*
 * Writes one person into the phone's contacts as a single batch for the system contacts provider.
 * Both public overloads boil their input down to a name plus lists of phone numbers and emails,
 * then hand them to the private overload. That overload inserts the raw contact as operation 0.
 * Every data row after it (name, numbers, emails) points back to that first result to get its raw
 * contact id. The result is true only when the batch is applied without an exception.
 */
package com.selnotro.atwork.infrastructure.support;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.selnotro.atwork.infrastructure.model.EmailContact;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes people into the phone's contacts through the system contacts provider: one raw contact
 * with the name, the phone numbers and the email addresses.
 */
public class ContactSyncHelper {

    private final ContentResolver resolver;

    public ContactSyncHelper(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** An employee or user of the contact list, with his mobile number and email. */
    public boolean syncContact(ShowListItem item) {
        // An Employee supplies mobile and email, and a User supplies mTel and mEmail. Any other
        // ShowListItem returns false without touching the provider.
        if (item instanceof Employee) {
            Employee employee = (Employee) item;
            return syncContact(employee.getShowName(), one(employee.mobile), one(employee.email));
        }
        if (item instanceof User) {
            User user = (User) item;
            return syncContact(user.getShowName(), one(user.mTel), one(user.mEmail));
        }
        return false;
    }

    public boolean syncContact(EmailContact contact) {
        // The contact's accounts list is written as its phone numbers.
        return syncContact(contact.mName, contact.accounts, contact.emails);
    }

    private static List<String> one(String value) {
        // A null or empty field becomes an empty list, so no blank data row is inserted.
        return null == value || value.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(value);
    }

    /** False when there is no name or the provider refused the contact. */
    private boolean syncContact(String name, List<String> phones, List<String> emails) {
        if (null == name || name.isEmpty()) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // With a null account type and name, the raw contact is kept on the device and is not tied
        // to any sync account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        operations.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        // A null list counts as empty. Each entry gets its own row: two numbers and one email make
        // five operations, counting the raw contact and the name.
        for (String phone : null == phones ? Collections.<String>emptyList() : phones) {
            operations.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        for (String email : null == emails ? Collections.<String>emptyList() : emails) {
            operations.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email).withValue(Email.TYPE, Email.TYPE_WORK).build());
        }
        try {
            // Any failure here, including a missing contacts permission, is caught and reported as
            // false.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        // The back reference to index 0 fills RAW_CONTACT_ID with the id made by the first
        // operation, so the raw contact insert must stay first in the list.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
