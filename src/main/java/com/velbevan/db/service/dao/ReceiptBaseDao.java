package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.ReceiptConverter;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Message receipts. Each kind of message keeps its receipts in its own table, named by
 * ReceiptMessage.getMessageTableName(key) and created on first use; chat receipts use the key
 * "receipt".
 */
public class ReceiptBaseDao extends DatabaseUtils {

    protected static final String RECEIPT_KEY = "receipt";

    private static final ReceiptBaseDao instance = new ReceiptBaseDao();

    public static ReceiptBaseDao getInstance() {
        return instance;
    }

    protected ReceiptBaseDao() {
    }

    public void ensureReceiptTable(String key) {
        getWritableUserDb().execSQL(ReceiptConverter.createTableSql(ReceiptMessage.getMessageTableName(key)));
    }

    /**
     * The receipts of msgId in the table of key, only those from receiveFrom unless it is null.
     */
    public List<ReceiptMessage> queryReceipts(String key, String msgId, String receiveFrom) {
        ensureReceiptTable(key);
        String tableName = ReceiptMessage.getMessageTableName(key);
        String sql = "select * from " + tableName + " where msg_id_ = ?";
        String[] args = new String[]{msgId};
        if (null != receiveFrom) {
            sql += " and receive_from_ = ?";
            args = new String[]{msgId, receiveFrom};
        }
        List<ReceiptMessage> receipts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery(sql + " order by timestamp_ asc", args);
            while (cursor.moveToNext()) {
                receipts.add(ReceiptConverter.fromCursor(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return receipts;
    }

    /**
     * Saves chat receipts in one transaction; false (and nothing saved) if an insert throws.
     */
    public boolean saveReceipts(List<ReceiptMessage> receiptMessages) {
        ensureReceiptTable(RECEIPT_KEY);
        String tableName = ReceiptMessage.getMessageTableName(RECEIPT_KEY);
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (ReceiptMessage message : receiptMessages) {
                db.insertWithOnConflict(tableName, null, ReceiptConverter.toContentValues(message), SQLiteDatabase.CONFLICT_REPLACE);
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

    public boolean batchInsert(List<ReceiptMessage> receiptMessages) {
        return saveReceipts(receiptMessages);
    }

    /**
     * The chat receipt for originalMessageId that browsedMessageId (its reader) gave, or null.
     */
    public ReceiptMessage queryReceipt(String browsedMessageId, String originalMessageId) {
        List<ReceiptMessage> receipts = queryReceipts(RECEIPT_KEY, originalMessageId, browsedMessageId);
        return receipts.isEmpty() ? null : receipts.get(0);
    }
}
