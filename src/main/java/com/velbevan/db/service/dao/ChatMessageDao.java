package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.ChatMessageMapper;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.Message;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.HideEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.utils.chat.ChatMessageHelper;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat messages. Each session (or kind of message, such as "bing_message") has its own table,
 * named by Message.getMessageTableName(key) and created on first use; rows are converted by
 * ChatMessageMapper.
 */
public class ChatMessageDao extends DatabaseUtils {

    private static final ChatMessageDao instance = new ChatMessageDao();

    public static ChatMessageDao getInstance() {
        return instance;
    }

    protected ChatMessageDao() {
    }

    /**
     * Creates the message table of key if it does not exist yet, and returns its name.
     */
    public String ensureTable(String key) {
        String tableName = Message.getMessageTableName(key);
        // "if not exists": a table that is already there is left as it is.
        getWritableUserDb().execSQL(ChatMessageMapper.messageTableSql(tableName));
        return tableName;
    }

    private static String sessionOf(ChatPostMessage message) {
        return ChatMessageHelper.getSessionUser(message).mUserId;
    }

    private List<ChatPostMessage> query(String sql, String[] args) {
        return queryList(sql, args, ChatMessageMapper::fromCursor);
    }

    /**
     * Every message stored under key, oldest first unless orderBy (an ORDER BY clause without
     * the keywords, for example "delivery_time_ desc") says otherwise.
     */
    public List<? extends ChatPostMessage> getMessages(Context context, String key, String orderBy) {
        String tableName = ensureTable(key);
        String order = TextUtils.isEmpty(orderBy) ? "delivery_time_ asc" : orderBy;
        return query("select * from " + tableName + " order by " + order, new String[0]);
    }

    public boolean saveMessage(Context context, String key, ChatPostMessage message) {
        String tableName = ensureTable(key);
        long row = getWritableUserDb().insertWithOnConflict(tableName, null,
                ChatMessageMapper.toContentValues(sessionOf(message), message), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != row;
    }

    /**
     * The messages stored under key that belong to the session (or bing) sessionId.
     */
    public List<ChatPostMessage> getChatMessages(Context context, String key, String sessionId) {
        String tableName = ensureTable(key);
        return query("select * from " + tableName + " where session_id_ = ? order by delivery_time_ asc",
                new String[]{sessionId});
    }

    /**
     * The messages stored under key that were sent to msgId, that is the replies to it.
     */
    public List<ChatPostMessage> getReplyMessages(Context context, String key, String msgId) {
        String tableName = ensureTable(key);
        return query("select * from " + tableName + " where to_ = ? order by delivery_time_ asc",
                new String[]{msgId});
    }

    public List<ChatPostMessage> queryMessages(Context context, String sessionId, String orderBy) {
        String tableName = ensureTable(sessionId);
        String order = TextUtils.isEmpty(orderBy) ? "delivery_time_ asc" : orderBy;
        return query("select * from " + tableName + " order by " + order, new String[0]);
    }

    /**
     * Up to count messages from timestamp on (inclusive), oldest first.
     */
    public List<ChatPostMessage> queryMessagesAfter(Context context, String sessionId, long timestamp, int count) {
        String tableName = ensureTable(sessionId);
        return query("select * from " + tableName + " where delivery_time_ >= ? order by delivery_time_ asc limit ?",
                new String[]{String.valueOf(timestamp), String.valueOf(count)});
    }

    public List<ChatPostMessage> queryMessagesByIds(Context context, String sessionId, List<String> deliveryIds) {
        String tableName = ensureTable(sessionId);
        return query("select * from " + tableName + " where msg_id_ in (" + quoteList(deliveryIds) + ") order by delivery_time_ asc",
                new String[0]);
    }

    /**
     * Messages from initTimestamp on, leaving out filteredIds, whose content holds keyword (any
     * content when keyword is empty), oldest first.
     */
    public List<ChatPostMessage> queryFilteredMessages(Context context, String sessionId, List<String> filteredIds, String keyword, long initTimestamp) {
        String tableName = ensureTable(sessionId);
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select * from " + tableName + " where delivery_time_ >= ?");
        args.add(String.valueOf(initTimestamp));
        if (null != filteredIds && !filteredIds.isEmpty()) {
            sql.append(" and msg_id_ not in (").append(quoteList(filteredIds)).append(")");
        }
        if (!TextUtils.isEmpty(keyword)) {
            sql.append(" and data_ like ? escape '\\'");
            args.add("%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
        }
        sql.append(" order by delivery_time_ asc");
        return query(sql.toString(), args.toArray(new String[0]));
    }

    /**
     * The session's messages whose body type is bodyType, oldest first.
     */
    public List<ChatPostMessage> queryMessagesByType(Context context, String bodyType, String sessionId) {
        String tableName = ensureTable(sessionId);
        return query("select * from " + tableName + " where body_type_ = ? order by delivery_time_ asc",
                new String[]{bodyType});
    }

    /**
     * The newest 20 messages of the session, oldest first.
     */
    public List<ChatPostMessage> queryLatestMessages(Context context, String sessionId) {
        String tableName = ensureTable(sessionId);
        List<ChatPostMessage> messages = query("select * from " + tableName + " order by delivery_time_ desc limit 20",
                new String[0]);
        Collections.reverse(messages);
        return messages;
    }

    public ChatPostMessage queryMessage(Context context, String sessionId, String deliveryId) {
        String tableName = ensureTable(sessionId);
        List<ChatPostMessage> messages = query("select * from " + tableName + " where msg_id_ = ?", new String[]{deliveryId});
        return messages.isEmpty() ? null : messages.get(0);
    }

    public int queryMessageCount(String sessionId) {
        String tableName = ensureTable(sessionId);
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select count(*) as count from " + tableName, new String[0]);
            return cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("count")) : 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Writes (or overwrites) the message in its session's table.
     */
    public boolean updateMessage(ChatPostMessage message) {
        String sessionId = sessionOf(message);
        return saveMessage(null, sessionId, message);
    }

    /**
     * All messages in one transaction; false (and nothing saved) if any insert throws.
     */
    public boolean batchInsertMessages(List<ChatPostMessage> messages) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (ChatPostMessage message : messages) {
                updateMessage(message);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Writes the message's current state over its stored row.
     */
    public boolean saveMessage(Context context, ChatPostMessage message) {
        return saveMessage(message);
    }

    public boolean saveMessage(ChatPostMessage message) {
        return updateMessage(message);
    }

    /**
     * Deletes the messages in one transaction. True when no delete threw, even if some message
     * was not stored.
     */
    public boolean removeMessages(List<ChatPostMessage> messages) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (ChatPostMessage message : messages) {
                db.delete(ensureTable(sessionOf(message)), "msg_id_ = ?", new String[]{message.deliveryId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Writes the messages' current state over their stored rows.
     */
    public boolean saveMessages(List<ChatPostMessage> messages) {
        return batchInsertMessages(messages);
    }

    /**
     * Removes the messages a hide event names (mEnvIds) from the event's session.
     */
    public boolean hideMessages(HideEventMessage hideEventMessage) {
        String tableName = ensureTable(ChatMessageHelper.getSessionUser(hideEventMessage).mUserId);
        if (null == hideEventMessage.mEnvIds || hideEventMessage.mEnvIds.isEmpty()) {
            return true;
        }
        getWritableUserDb().delete(tableName, "msg_id_ in (" + quoteList(hideEventMessage.mEnvIds) + ")", null);
        return true;
    }

    /**
     * Marks the stored messages that the undo event takes back as UnDo.
     */
    public void applyUndo(UndoEventMessage undoEventMessage) {
        String sessionId = ChatMessageHelper.getSessionUser(undoEventMessage).mUserId;
        String tableName = ensureTable(sessionId);
        List<ChatPostMessage> messages = query("select * from " + tableName, new String[0]);
        for (ChatPostMessage message : messages) {
            if (undoEventMessage.isMsgUndo(message.deliveryId)) {
                message.chatStatus = ChatStatus.UnDo;
                getWritableUserDb().insertWithOnConflict(tableName, null,
                        ChatMessageMapper.toContentValues(sessionId, message), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Empties every message table (the sessions themselves stay).
     */
    public boolean clearAllMessages() {
        Database db = getWritableUserDb();
        List<String> tables = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select name from sqlite_master where type = 'table' and sql like ?",
                    new String[]{"%delivery_time_ integer ,body_type_ text%"});
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        for (String table : tables) {
            db.execSQL("delete from " + table);
        }
        return true;
    }
}
