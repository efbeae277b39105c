package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.UserTable;

/**
 * The contact_ table: the login user's contacts, one row per user and type (type "1": friend).
 */
public class ContactDbService extends DatabaseUtils {

    private static final String FRIEND = "1";

    private static final ContactDbService instance = new ContactDbService();

    public static ContactDbService getInstance() {
        return instance;
    }

    private ContactDbService() {
    }

    public boolean addFriend(String userId) {
        ContentValues cv = new ContentValues();
        cv.put("user_id_", userId);
        cv.put("type_", FRIEND);
        return -1 != getWritableUserDb().insertWithOnConflict(UserTable.CONTACT_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean removeFriend(String userId) {
        return 0 < getWritableUserDb().delete(UserTable.CONTACT_TABLE, "user_id_ = ? and type_ = ?", new String[]{userId, FRIEND});
    }

    /**
     * Removes the user from the contacts, whatever the type.
     */
    public boolean deleteByUserId(String userId) {
        return 0 < getWritableUserDb().delete(UserTable.CONTACT_TABLE, "user_id_ = ?", new String[]{userId});
    }

    /**
     * The user id when the user is a contact of this type, otherwise null.
     */
    public String queryContact(String userId, String type) {
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select user_id_ from " + UserTable.CONTACT_TABLE + " where user_id_ = ? and type_ = ?",
                    new String[]{userId, type});
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
