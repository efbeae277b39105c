/*
 * Builds a contact picture loader. A fallback background color is read from the theme only when
 * colorized contact pictures are turned off.
 */
package com.melletix.k9.helper;

import android.content.Context;
import android.util.TypedValue;

import com.selnotro.eim.android.k9master.R;
import com.melletix.k9.K9;
import com.melletix.k9.activity.misc.ContactPictureLoader;

public class ContactPictureHelper {
    public static ContactPictureLoader createContactPicture(Context context) {
        // Stays zero when colorizing is on; otherwise it is replaced by the color resolved from
        // the current theme.
        int color = 0;
        if (!K9.colorizeContactPictures()) {
            TypedValue value = new TypedValue();
            context.getTheme()
                    .resolveAttribute(R.attr.contactPictureFallbackDefaultBackgroundColor, value, true);
            color = value.data;
        }
        return new ContactPictureLoader(context, color);

    }
}
