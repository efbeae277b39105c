package com.melletix.k9;

import java.io.Serializable;

/**
 * A name and address the account sends as.
 */
public class Identity implements Serializable {

    private String mName;

    private String mEmail;

    public Identity(String name, String email) {
        mName = name;
        mEmail = email;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }
}
