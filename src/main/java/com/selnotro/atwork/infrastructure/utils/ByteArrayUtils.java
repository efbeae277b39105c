/*
 * Both overloads treat a null array the same as one of length zero.
 */
package com.selnotro.atwork.infrastructure.utils;

/**
 * Array helpers.
 */
public class ByteArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return null == array || 0 == array.length;
    }

    public static boolean isEmpty(byte[] array) {
        return null == array || 0 == array.length;
    }
}
