package com.melletix.k9.mail.internet;

import java.util.ArrayList;
import java.util.List;

/**
 * Header fields in the order they came, names matched ignoring case.
 */
class MimeHeader {

    private final List<String[]> mFields = new ArrayList<>();

    String getFirst(String name) {
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    void set(String name, String value) {
        remove(name);
        if (null != value) {
            mFields.add(new String[]{name, value});
        }
    }

    void add(String name, String value) {
        mFields.add(new String[]{name, value});
    }

    void remove(String name) {
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    void clear() {
        mFields.clear();
    }
}
