/*
 * Reads and deletes rows of the emergency message table through one shared instance. queryMessages
 * and hasEmergencyMessages run parameterized reads on the readable user database and close their
 * cursor in a finally block, whether or not the read throws. deleteByIds removes rows by message
 * id on the writable database.
 */
package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.Cursor;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.ChatMessageMapper;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The emergency_message_ table: emergency messages that still wait for the user's confirmation.
 */
public class ChatDao extends DatabaseUtils {

    /**
     * Eager singleton: with the constructor private, getInstance is the only way to reach the DAO.
     */
    private static final ChatDao instance = new ChatDao();

    public static ChatDao getInstance() {
        return instance;
    }

    private ChatDao() {
    }

    /**
     * The waiting emergency messages of a session.
     */
    public List<ChatPostMessage> queryMessages(Context context, String sessionId) {
        List<ChatPostMessage> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The session id is bound as a parameter, not pasted into the SQL.
            cursor = getReadableUserDb().rawQuery("select * from " + ChatMessageMapper.EMERGENCY_TABLE + " where session_id_ = ?",
                    new String[]{sessionId});
            while (cursor.moveToNext()) {
                ChatPostMessage message = ChatMessageMapper.fromCursor(cursor);
                // A row the mapper turns into null is skipped, so the list can hold fewer messages
                // than the query returned rows.
                if (null != message) {
                    messages.add(message);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return messages;
    }

    public boolean hasEmergencyMessages(String sessionId) {
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select count(*) as count from " + ChatMessageMapper.EMERGENCY_TABLE + " where session_id_ = ?",
                    new String[]{sessionId});
            // count(*) yields one row. A count of 0 gives false; for example, three waiting rows
            // for the session give 3, so true.
            return cursor.moveToNext() && 0 < cursor.getInt(cursor.getColumnIndex("count"));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Drops the given messages from the waiting list. True when at least one row went.
     */
    public boolean deleteByIds(List<String> msgIds) {
        // Returns false before any SQL for null or empty ids, so no empty in () clause is built.
        if (null == msgIds || msgIds.isEmpty()) {
            return false;
        }
        // delete returns the number of rows removed, so ids that are not stored just add nothing
        // to it.
        return 0 < getWritableUserDb().delete(ChatMessageMapper.EMERGENCY_TABLE, "msg_id_ in (" + quoteList(msgIds) + ")", null);
    }
}
