/*
 * Picks one clipboard writer for the whole process. On the first call, getInstance builds the
 * legacy or the modern subclass depending on the platform level and caches it; callers then call
 * copyToClipboard on it.
 */
package com.melletix.k9.helper;

import android.content.Context;
import android.os.Build;

public abstract class ClipboardHelper {
    private static ClipboardHelper instance;

    public static ClipboardHelper getInstance(Context context) {
        // The application context is used so that the cached instance never holds on to a
        // short-lived activity context.
        context = context.getApplicationContext();
        if (instance == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                instance = new LegacyClipboardHelper(context);
            } else {
                instance = new ModernClipboardHelper(context);
            }
        }
        return instance;
    }

    protected Context mContext;

    protected ClipboardHelper(Context context) {
        super();
        mContext = context;
    }

    public abstract void copyToClipboard(String label, String text);
}
