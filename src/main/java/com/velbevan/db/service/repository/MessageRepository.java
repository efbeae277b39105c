package com.velbevan.db.service.repository;

import android.database.Cursor;

import com.velbevan.db.service.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes to stored chat messages made by delivery id alone, in whichever message table holds it.
 */
public class MessageRepository extends DatabaseUtils {

    private static final MessageRepository sInstance = new MessageRepository();

    public static MessageRepository getInstance() {
        return sInstance;
    }

    /** The server's time for a sent message: its row sorts by it from now on. */
    public boolean updateDeliveryTime(String deliveryId, long time) {
        boolean updated = false;
        for (String table : messageTables()) {
            updated |= 0 < getWritableUserDb().update(table, values(time), "msg_id_ = ?", new String[]{deliveryId});
        }
        return updated;
    }

    /** The messages of these delivery ids go from every message table. */
    public void removeMessages(List<String> deliveryIds) {
        for (String table : messageTables()) {
            for (String deliveryId : deliveryIds) {
                getWritableUserDb().delete(table, "msg_id_ = ?", new String[]{deliveryId});
            }
        }
    }

    private static android.content.ContentValues values(long time) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("delivery_time_", time);
        return cv;
    }

    private List<String> messageTables() {
        List<String> tables = new ArrayList<>();
        Cursor cursor = getReadableUserDb().rawQuery("select name from sqlite_master where type = ? and name like ? escape '\\' and sql like ?", new String[]{"table", "message\\_%", "%delivery_time_ %"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }
}
