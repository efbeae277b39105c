package com.selnotro.atwork.infrastructure.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True for null and for the empty string; whitespace is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return null == str || 0 == str.length();
    }

    /**
     * True for null, the empty string and whitespace only.
     */
    public static boolean isBlank(CharSequence str) {
        return null == str || 0 == str.toString().trim().length();
    }

    /**
     * The length in bytes of the text in UTF-8 (a Chinese character counts 3).
     */
    public static int getByteLength(String str) {
        return null == str ? 0 : str.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
    }

    /**
     * A long file name shortened in the middle: above maxLength characters it keeps the first
     * head and the last tail characters around "...". Names of at most minLength stay whole.
     */
    public static String ellipsizeFileName(String name, int maxLength, int minLength, int head, int tail) {
        if (null == name || name.length() <= Math.max(maxLength, minLength) || name.length() <= head + tail) {
            return name;
        }
        return name.substring(0, head) + "..." + name.substring(name.length() - tail);
    }
}
