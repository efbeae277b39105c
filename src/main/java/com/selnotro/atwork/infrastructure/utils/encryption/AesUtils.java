package com.selnotro.atwork.infrastructure.utils.encryption;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB mode, PKCS#5 padding). The key's length picks AES-128, -192 or -256.
 */
public class AesUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Encrypts the UTF-8 text with the UTF-8 key; returns the raw cipher bytes.
     */
    public static byte[] encrypt(String key, String content) {
        return doFinal(Cipher.ENCRYPT_MODE, key.getBytes(UTF_8), content.getBytes(UTF_8));
    }

    /**
     * Encrypts content with key; returns the cipher bytes Base64 encoded (as ASCII bytes).
     */
    public static byte[] encrypt(byte[] key, byte[] content) {
        return Base64.encode(doFinal(Cipher.ENCRYPT_MODE, key, content), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 encoded cipher bytes, as {@link #encrypt(byte[], byte[])} makes them.
     */
    public static byte[] decrypt(byte[] key, byte[] base64Content) {
        return doFinal(Cipher.DECRYPT_MODE, key, Base64.decode(base64Content, Base64.NO_WRAP));
    }

    private static byte[] doFinal(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES failed", e);
        }
    }
}
