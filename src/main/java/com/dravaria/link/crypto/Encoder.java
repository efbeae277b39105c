package com.dravaria.link.crypto;

import java.util.Base64;

/**
 * Encodes bytes as URL-safe Base64 without padding, so the result can be used as a file or folder
 * name (it never holds '/').
 */
public final class Encoder {

    private Encoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return Base64.getUrlDecoder().decode(data);
    }
}
