package com.melletix.k9.mail.internet;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncoderUtil {

    /**
     * text as an RFC 2047 encoded word ("=?UTF-8?B?...?="), in charset (UTF-8 when null); plain
     * ASCII text stays as it is.
     */
    public static String encodeEncodedWord(String text, Charset charset) {
        if (null == text) {
            return null;
        }
        boolean ascii = true;
        for (int i = 0; i < text.length() && ascii; i++) {
            char c = text.charAt(i);
            ascii = c >= 0x20 && c < 0x7f && !(c == '=' && i + 1 < text.length() && text.charAt(i + 1) == '?');
        }
        if (ascii) {
            return text;
        }
        Charset cs = null == charset ? StandardCharsets.UTF_8 : charset;
        return "=?" + cs.name() + "?B?" + Base64.getEncoder().encodeToString(text.getBytes(cs)) + "?=";
    }
}
