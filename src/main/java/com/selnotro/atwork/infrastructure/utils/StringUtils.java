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
}
