/*
 * Stores and reads receipt rows for bing messages in the "bing_receipt" receipt table through
 * ReceiptBaseDao helpers. getReceiverIds reduces a bing's receipts to distinct receiveFrom values.
 * saveReceipts writes a batch in one transaction with replace-on-conflict.
 */
package com.velbevan.db.service.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.schema.ReceiptConverter;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.db.Database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BingReceiptDao extends ReceiptBaseDao {

    private static BingReceiptDao instance = new BingReceiptDao();

    public static BingReceiptDao getInstance() {
        return instance;
    }

    public List<String> getReceiverIds(String bingId) {
        // The HashSet drops repeats when one receiver has several receipts: receipts from A, A and
        // B give [A, B], in no fixed order.
        Set<String> receiverIds = new HashSet<>();

        List<ReceiptMessage> receipts = getReceipts(bingId);

        for (ReceiptMessage receipt : receipts) {
            receiverIds.add(receipt.receiveFrom);
        }

        return new ArrayList<>(receiverIds);
    }

    public List<ReceiptMessage> getReceipts(String bingId) {
        // Queries the bing_receipt table by bingId; the null third argument is passed through
        // unchanged.
        return queryReceipts("bing_receipt", bingId, null);
    }

    @Override
    public boolean saveReceipts(List<ReceiptMessage> receiptMessages) {
        Database db = getWritableUserDb();
        String tableName = ReceiptMessage.getMessageTableName("bing_receipt");
        // The receipt table is ensured before the transaction begins.
        ensureReceiptTable("bing_receipt");
        try {

            db.beginTransaction();

            for (ReceiptMessage message : receiptMessages) {
                getWritableUserDb().insertWithOnConflict(tableName, null, ReceiptConverter.toContentValues(message),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Reached only after every insert ran; an exception skips it, so endTransaction rolls
            // back the whole batch and false is returned.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logError("Result", e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }
}
