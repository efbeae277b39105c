/*
 * Creates receipt tables and converts receipts to and from their rows. All receipt tables share
 * the columns built by createTableSql, with the table name supplied by the caller. toContentValues
 * copies message id, receiver, session and time into columns for querying and stores the whole
 * receipt as JSON. fromCursor reads back only the JSON.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * Receipt tables: one per kind of message (for example bing_receipt), named by
 * ReceiptMessage.getMessageTableName. A receipt says who received or read which message; it is
 * kept as JSON in data_.
 */
public class ReceiptConverter implements SchemaTable {

    private static final String TAG = "ReceiptConverter";

    /**
     * The name is joined into the SQL as is, so it must be a valid table name.
     */
    public static String createTableSql(String tableName) {
        return "create table if not exists " + tableName
                + " ( msg_id_ text ,receive_from_ text ,session_id_ text ,timestamp_ integer ,data_ text , primary key  ( msg_id_,receive_from_ )  ) ";
    }

    @Override
    public void onCreate(Database database) {
        // Only the receipt table for bing_receipt is created here; createTableSql is public so
        // other tables can be built with the same columns.
        String sql = createTableSql(ReceiptMessage.getMessageTableName("bing_receipt"));
        Logger.debug(TAG, "sql = " + sql);
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        database.execSQL(createTableSql(ReceiptMessage.getMessageTableName("bing_receipt")));
    }

    public static ContentValues toContentValues(ReceiptMessage receipt) {
        ContentValues cv = new ContentValues();
        // msg_id_ with receive_from_ forms the key, giving one receipt per message for each
        // receiver.
        cv.put("msg_id_", receipt.msgId);
        cv.put("receive_from_", receipt.receiveFrom);
        cv.put("session_id_", receipt.sessionIdentifier);
        cv.put("timestamp_", receipt.timestamp);
        cv.put("data_", new Gson().toJson(receipt));
        return cv;
    }

    /**
     * Never returns null: without data_, or when Gson gives null, the result is an empty
     * ReceiptMessage.
     */
    public static ReceiptMessage fromCursor(Cursor cursor) {
        ReceiptMessage receipt = null;
        int index = cursor.getColumnIndex("data_");
        if (-1 != index) {
            receipt = new Gson().fromJson(cursor.getString(index), ReceiptMessage.class);
        }
        if (receipt == null) {
            receipt = new ReceiptMessage();
        }
        return receipt;
    }
}
