package com.melletix.k9.helper;

import java.util.List;

/**
 * A contact picked from the phone's contacts, with its addresses.
 */
public class ContactItem {

    public final String displayName;

    public final List<String> emailAddresses;

    public ContactItem(String displayName, List<String> emailAddresses) {
        this.displayName = displayName;
        this.emailAddresses = emailAddresses;
    }
}
