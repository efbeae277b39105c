package com.dravaria.link;

import android.util.Log;

/**
 * Reports errors that the secure layer recovers from, so they are logged instead of lost.
 */
public final class ErrorReporter {

    private static final String TAG = "IES";

    private ErrorReporter() {
    }

    public static void report(IESException e) {
        Log.e(TAG, "code " + e.getErrorCode() + ": " + e.getMessage(), e);
    }
}
