package com.melletix.k9.activity.misc;

import android.content.Context;

/**
 * Draws contact pictures; a contact without one gets the fallback colour (0: one picked from
 * the address).
 */
public class ContactPictureLoader {

    private final Context mContext;

    private final int mDefaultBackgroundColor;

    public ContactPictureLoader(Context context, int defaultBackgroundColor) {
        mContext = context.getApplicationContext();
        mDefaultBackgroundColor = defaultBackgroundColor;
    }

    public int getDefaultBackgroundColor() {
        return mDefaultBackgroundColor;
    }
}
