/*
 * Loads a K9Account for a user id off the main thread and reports the outcome through
 * AccountCallback. loadAccount builds an AsyncTask whose background step asks K9AccountDao for the
 * account. onPostExecute then runs on the main thread and hands the result to notifyAccountLoaded,
 * which chooses between the two callback methods. The task runs on the dbSource executor inherited
 * from BaseDbService, and callers reach it through the one shared instance.
 */
package com.selnotro.atwork.modules.chat.async;

import android.os.AsyncTask;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.K9AccountDao;
import com.selnotro.atwork.infrastructure.model.K9Account;

public class AccountLoader extends BaseDbService {

    private static final String TAG = "e";
    private static AccountLoader instance = new AccountLoader();

    private AccountLoader() {

    }

    public static AccountLoader getInstance() {
        return instance;
    }

    public void loadAccount(final String userId, final AccountCallback callback) {
        AsyncTask task = new AsyncTask<Void, Void, K9Account>() {

            @Override
            protected K9Account doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(K9Account account) {
                notifyAccountLoaded(account);
            }

            protected K9Account loadInBackground(Void[] params) {
                return K9AccountDao.getInstance().queryAccount(userId);
            }

            protected void notifyAccountLoaded(K9Account account) {
                K9Account result = account;

                super.onPostExecute(result);

                // A null result from the DAO means no account exists for that user id. Only
                // onAccountNotFound fires then, and the early return keeps onAccountLoaded from
                // ever receiving null.
                if (result == null) {
                    callback.onAccountNotFound();
                    return;
                }

                callback.onAccountLoaded(result);
            }
        };

        task.executeOnExecutor(dbSource, new Void[0]);
    }

    public interface AccountCallback {

        void onAccountNotFound();

        void onAccountLoaded(K9Account account);
    }
}
