/*
 * Closes a cursor, doing nothing for null and ignoring any exception close throws.
 */
package com.melletix.k9.helper;

import android.database.Cursor;

public class Utility {

    public static void closeQuietly(Cursor cursor) {
        if (null != cursor) {
            try {
                cursor.close();
            } catch (Exception e) {
                // closing is best effort
            }
        }
    }
}
