package com.dravaria.link.io;

import android.text.TextUtils;

import com.dravaria.link.IESException;

/**
 * A secure file and the key information read for it from the key-info XML: KeyInfoHandler fills
 * keyIndex, KeyDigestHandler and KeyValueHandler fill the key entry whose hashed index matches.
 */
public class IESFile {

    /** The key index named in the key-info document. */
    String keyIndex;

    /** Filled by KeyDigestHandler. */
    String digestValue;
    String digestAlgorithm;

    /** Filled by KeyValueHandler. */
    String hashedKeyIndex;
    String matchedKeyIndex;
    String keyValue;
    String keyAlgorithm;

    String getKeyIndex() throws IESException {
        if (TextUtils.isEmpty(keyIndex)) {
            throw new IESException(9503, "no key index");
        }
        return keyIndex;
    }
}
