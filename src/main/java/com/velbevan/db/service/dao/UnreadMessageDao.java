/*
 * Reads unread message ids by session or by organization, and deletes an organization's unread
 * rows, all in SessionTable.UNREAD_TABLE. Both lookups go through one query helper.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.SessionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The unread_message_ table: the ids of unread messages, by session and organization.
 */
public class UnreadMessageDao extends DatabaseUtils {

    private static final UnreadMessageDao instance = new UnreadMessageDao();

    public static UnreadMessageDao getInstance() {
        return instance;
    }

    private UnreadMessageDao() {
    }

    /**
     * where is joined into the SQL as given and must hold exactly one ? placeholder, which arg
     * fills.
     */
    private List<String> queryIds(String where, String arg) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select msg_id_ from " + SessionTable.UNREAD_TABLE + " where " + where,
                    new String[]{arg});
            while (cursor.moveToNext()) {
                // Column 0 is msg_id_, the only selected column. Ids come in query order, and
                // duplicates are kept.
                ids.add(cursor.getString(0));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ids;
    }

    public List<String> getUnreadMsgIds(String sessionId) {
        return queryIds("session_id_ = ?", sessionId);
    }

    public List<String> getUnreadMsgIdsByOrg(String orgCode) {
        return queryIds("org_code_ = ?", orgCode);
    }

    /**
     * Returns true only if at least one row went; an organization with no unread rows gives false.
     */
    public boolean deleteUnreadMessagesByOrg(String orgCode) {
        return 0 < getWritableUserDb().delete(SessionTable.UNREAD_TABLE, "org_code_ = ?", new String[]{orgCode});
    }
}
