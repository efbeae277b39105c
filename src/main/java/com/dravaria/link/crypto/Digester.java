package com.dravaria.link.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed digests: HMAC-SHA256 of the data under the key, as lower-case hex.
 */
public final class Digester {

    private static final String ALGORITHM = "HmacSHA256";

    private Digester() {
    }

    public static String digest(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key, ALGORITHM));
            byte[] hash = mac.doFinal(data);
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is required on every Java and Android platform.
            throw new IllegalStateException(e);
        }
    }
}
