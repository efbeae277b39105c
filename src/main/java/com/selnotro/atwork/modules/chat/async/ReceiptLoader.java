/*
 * Looks up a receipt for a pair of message ids off the main thread and hands it to a
 * ReceiptCallback. loadReceipt queues an AsyncTask on the dbSource executor from BaseDbService.
 * Its background step asks ReceiptBaseDao for the receipt, and onPostExecute forwards the result
 * on the main thread through notifyReceiptLoaded.
 */
package com.selnotro.atwork.modules.chat.async;

import android.os.AsyncTask;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.ReceiptBaseDao;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;

public class ReceiptLoader extends BaseDbService {

    private static ReceiptLoader instance = new ReceiptLoader();

    private ReceiptLoader() {
    }

    public static ReceiptLoader getInstance() {
        return instance;
    }

    public void loadReceipt(final String browsedMessageId, final String originalMessageId, final ReceiptCallback callback) {
        AsyncTask task = new AsyncTask<Void, Void, ReceiptMessage>() {

            @Override
            protected ReceiptMessage doInBackground(Void... params) {
                return queryInBackground(params);
            }

            @Override
            protected void onPostExecute(ReceiptMessage msg) {
                notifyReceiptLoaded(msg);
            }

            protected ReceiptMessage queryInBackground(Void[] params) {
                return ReceiptBaseDao.getInstance().queryReceipt(browsedMessageId, originalMessageId);
            }

            // The result is passed on without a null check, so if the DAO finds nothing and
            // returns null, onReceiptLoaded receives null and must handle it.
            protected void notifyReceiptLoaded(ReceiptMessage msg) {
                callback.onReceiptLoaded(msg);
            }
        };

        task.executeOnExecutor(dbSource, new Void[0]);
    }

    public interface ReceiptCallback {
        void onReceiptLoaded(ReceiptMessage receiptMessage);
    }
}
