/*
 * Holds one mail address and an optional display name, and converts between them and header-style
 * text. parse splits a comma-separated list into addresses, and toString joins an array of them,
 * quoting each name.
 */
package com.melletix.k9.mail;

import java.io.Serializable;

/**
 * A mail address with an optional personal name.
 */
public class Address implements Serializable {

    private String mAddress;

    private String mPersonal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    public void setPersonal(String personal) {
        mPersonal = personal;
    }

    /**
     * The addresses in a comma-separated list such as "Bob <bob@x.test>, carol@x.test".
     */
    public static Address[] parse(String list) {
        java.util.List<Address> addresses = new java.util.ArrayList<>();
        if (null != list) {
            for (String item : list.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                item = item.trim();
                if (item.isEmpty()) {
                    continue;
                }
                int lt = item.indexOf('<');
                int gt = item.indexOf('>', lt + 1);
                if (lt >= 0 && gt > lt) {
                    // The name is the text before "<" with its quotes removed, for example "Sales,
                    // East". An empty name becomes null.
                    String name = item.substring(0, lt).trim().replace("\"", "");
                    addresses.add(new Address(item.substring(lt + 1, gt).trim(), name.isEmpty() ? null : name));
                } else {
                    // Without a "<" followed later by ">", the whole trimmed item is taken as the
                    // address.
                    addresses.add(new Address(item));
                }
            }
        }
        return addresses.toArray(new Address[0]);
    }

    public static String toString(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        if (null != addresses) {
            for (Address address : addresses) {
                // Null entries are skipped without leaving an extra separator.
                if (null == address) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(address.toString());
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (null != mPersonal && !mPersonal.isEmpty()) {
            return null == mAddress ? mPersonal : "\"" + mPersonal + "\" <" + mAddress + ">";
        }
        // With no name the result is the bare address, or "" when the address is null too.
        return null == mAddress ? "" : mAddress;
    }
}
