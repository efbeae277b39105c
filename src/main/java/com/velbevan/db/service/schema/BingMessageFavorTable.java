/*
 * Keeps a one-column table of message ids, with the id as primary key. The table is made directly
 * in onCreate, or added when upgrading from a version below 12. The two static helpers turn an id
 * into row values for writing and pull it back out of a cursor.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

public class BingMessageFavorTable implements SchemaTable {

    private static final String TAG = "com.velbevan.db.service.b.c";

    @Override
    public void onCreate(Database db) {
        String sql = "create table bing_message_favor_ ( msg_id_ text , primary key  ( msg_id_ )  ) ";
        Logger.debug(TAG, "sql = " + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(Database databaseManager, int oldVersion, int newVersion) {
        // Databases at version 11 or earlier do not have this table, so it is made here with the
        // same statement as onCreate, and fresh and upgraded schemas match.
        if (oldVersion < 12) {
            String sql = "create table bing_message_favor_ ( msg_id_ text , primary key  ( msg_id_ )  ) ";
            databaseManager.execSQL(sql);
        }
    }

    public static ContentValues msgIdToContentValues(String msg) {
        ContentValues cv = new ContentValues();

        cv.put("msg_id_", msg);

        return cv;
    }

    public static String msgIdFromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("msg_id_");
        // If the cursor has no msg_id_ column, an empty string comes back, not null.
        String id = "";

        if (-1 != index) {
            id = cursor.getString(index);
        }

        return id;
    }

}
