package com.selnotro.atwork.infrastructure.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
