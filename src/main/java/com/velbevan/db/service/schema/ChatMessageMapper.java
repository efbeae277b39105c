package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.chat.ChatMessageHelper;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * Chat message rows. Messages live in one table per session or kind (bing_message ...), named by
 * Message.getMessageTableName and made by ChatMessageDao.ensureTable with messageTableSql. A row
 * keeps the message as JSON in data_ and its concrete class in class_, beside the columns that
 * are queried.
 *
 * onCreate makes the emergency_message_ table: emergency messages still waiting for the user's
 * confirmation.
 */
public class ChatMessageMapper implements SchemaTable {

    private static final String TAG = "ChatMessageMapper";

    public static final String EMERGENCY_TABLE = "emergency_message_";

    private static final String CREATE_EMERGENCY_SQL = "create table if not exists emergency_message_ ( msg_id_ text ,session_id_ text ,class_ text ,data_ text , primary key  ( msg_id_ )  ) ";

    public static String messageTableSql(String tableName) {
        return "create table if not exists " + tableName
                + " ( msg_id_ text ,session_id_ text ,from_ text ,to_ text ,delivery_time_ integer ,body_type_ text"
                + " ,status_ integer ,read_ integer ,class_ text ,data_ text , primary key  ( msg_id_ )  ) ";
    }

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_EMERGENCY_SQL);
        database.execSQL(CREATE_EMERGENCY_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        database.execSQL(CREATE_EMERGENCY_SQL);
    }

    public static ContentValues toContentValues(String sessionId, ChatPostMessage message) {
        ContentValues cv = new ContentValues();
        cv.put("msg_id_", message.deliveryId);
        cv.put("session_id_", sessionId);
        cv.put("from_", message.from);
        cv.put("to_", message.to);
        cv.put("delivery_time_", message.deliveryTime);
        cv.put("body_type_", String.valueOf(message.mBodyType));
        cv.put("status_", null == message.chatStatus ? 0 : message.chatStatus.intValue());
        cv.put("read_", null == message.read ? 0 : message.read.intValue());
        cv.put("class_", message.getClass().getName());
        cv.put("data_", new Gson().toJson(message));
        return cv;
    }

    /**
     * Null when the row's class is unknown (a message type this build does not have).
     */
    public static ChatPostMessage fromCursor(Cursor cursor) {
        int classIndex = cursor.getColumnIndex("class_");
        int dataIndex = cursor.getColumnIndex("data_");
        if (-1 == classIndex || -1 == dataIndex) {
            return null;
        }
        ChatPostMessage message;
        try {
            Class<?> type = Class.forName(cursor.getString(classIndex));
            message = (ChatPostMessage) new Gson().fromJson(cursor.getString(dataIndex), type);
        } catch (ClassNotFoundException | ClassCastException e) {
            Logger.error(TAG, "unknown message class: " + e.getMessage());
            return null;
        }
        if (null == message) {
            return null;
        }
        // chatSendType is not kept in data_
        ChatMessageHelper.setSendType(message);
        // status_ and read_ are updated in place (for example by BingMessageDao), so they win over
        // the values in data_.
        int index = cursor.getColumnIndex("status_");
        if (-1 != index) {
            int status = cursor.getInt(index);
            for (ChatStatus chatStatus : ChatStatus.values()) {
                if (chatStatus.intValue() == status) {
                    message.chatStatus = chatStatus;
                }
            }
        }
        index = cursor.getColumnIndex("read_");
        if (-1 != index) {
            int read = cursor.getInt(index);
            for (ReadStatus readStatus : ReadStatus.values()) {
                if (readStatus.intValue() == read) {
                    message.read = readStatus;
                }
            }
        }
        return message;
    }
}
