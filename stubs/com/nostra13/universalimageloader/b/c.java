/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.b;

import android.util.Log;

/**
 * The library's log ("L").
 */
public final class c {

    private static final String TAG = "ImageLoader";

    private c() {
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
