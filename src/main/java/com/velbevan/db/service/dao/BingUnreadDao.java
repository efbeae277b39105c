/*
 * Records which bings and bing replies are unread in the unread_bing_ table of the user database.
 * Each row holds a bing id, a message id and a notice name. A bing's own mark uses its id as both,
 * which is how loadUnread tells reply marks apart and why deleteByBingId clears both kinds.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.bing.BingAtRecord;
import com.selnotro.atwork.infrastructure.model.bing.BingRoomReplyNotice;
import com.velbevan.db.service.DatabaseUtils;

import java.util.List;
import java.util.Set;

/**
 * The unread marks of bings (unread_bing_): a new bing under its own id, an unread reply under
 * the reply's id with its notice (UNREAD or AT).
 */
public class BingUnreadDao extends DatabaseUtils {

    private static final String TABLE = "unread_bing_";

    private static final BingUnreadDao instance = new BingUnreadDao();

    public static BingUnreadDao getInstance() {
        return instance;
    }

    private void insert(String bingId, String msgId, BingRoomReplyNotice notice) {
        ContentValues cv = new ContentValues();
        cv.put("msg_id_", msgId);
        cv.put("bing_id_", bingId);
        // A null notice is stored as null, and loadUnread reads null back as UNREAD.
        cv.put("type_", null == notice ? null : notice.name());
        // A row that already clashes on a unique key is replaced rather than duplicated.
        getWritableUserDb().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertUnreadNotice(String bingId, String deliveryId, BingRoomReplyNotice notice) {
        insert(bingId, deliveryId, notice);
    }

    /** Marks the bings themselves unread. */
    public void insertUnreadIds(List<String> bingIds) {
        for (String bingId : bingIds) {
            insert(bingId, bingId, null);
        }
    }

    /** The unread replies of the bing. */
    public List<BingAtRecord> loadUnread(String bingId) {
        return queryList("select * from " + TABLE + " where bing_id_ = ? and msg_id_ != bing_id_", new String[]{bingId}, cursor -> {
            BingAtRecord record = new BingAtRecord();
            record.mBingId = cursor.getString(cursor.getColumnIndex("bing_id_"));
            record.mDeliveryId = cursor.getString(cursor.getColumnIndex("msg_id_"));
            String type = cursor.getString(cursor.getColumnIndex("type_"));
            // Non-null types go through valueOf, so they must be BingRoomReplyNotice names, as
            // insert writes them.
            record.mNotice = null == type ? BingRoomReplyNotice.UNREAD : BingRoomReplyNotice.valueOf(type);
            return record;
        });
    }

    public void deleteUnreadMessages(String bingId, Set<String> msgIds) {
        // Each id gets its own delete, and the deletes do not share a transaction.
        for (String msgId : msgIds) {
            getWritableUserDb().delete(TABLE, "bing_id_ = ? and msg_id_ = ?", new String[]{bingId, msgId});
        }
    }

    public void deleteByBingId(String bingId) {
        getWritableUserDb().delete(TABLE, "bing_id_ = ?", new String[]{bingId});
    }

    /** The number of bings with something unread. */
    public int countUnread() {
        Cursor cursor = null;
        try {
            // Because distinct bing ids are counted, a bing with its own mark and two unread
            // replies counts once.
            cursor = getReadableUserDb().rawQuery("select count(distinct bing_id_) from " + TABLE, new String[0]);
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
