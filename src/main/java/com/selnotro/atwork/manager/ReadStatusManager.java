/*
 * Keeps per-id read-status flags in an in-memory map and refreshes them from the server.
 * requestStatuses runs on a background executor and sends the ids in batches of 100. For each
 * batch, syncStatuses calls fetchStatuses, parses the reply, writes enabled and disabled ids into
 * the map and collects the enabled ones. The collected list reaches the callback on the main
 * thread. Every map read and write goes through synchronized methods of the single shared
 * instance.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.UserManager.UserIdsCallback;
import com.selnotro.atwork.api.sdk.user.requestJson.UserIdsRequest;
import com.selnotro.atwork.api.sdk.user.responseJson.ReadStatusResponse;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadStatusManager {

    private static final Object sLock = new Object();

    private HashMap<String, Boolean> statusMap = new HashMap<>();

    private ReadStatusManager() {

    }

    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile ReadStatusManager instance = null;

    public static ReadStatusManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new ReadStatusManager();
                }
            }
        }

        return instance;
    }

    public synchronized boolean isEnabled(String id) {
        // Ids never fetched or set count as enabled, so an unknown id returns true.
        return statusMap.containsKey(id) ? statusMap.get(id) : true;
    }

    public synchronized void setEnabled(String id,boolean enabled){
        statusMap.put(id,enabled);
    }

    /**
     * Disabled ids are applied after enabled ones, so an id present in both lists ends up false.
     */
    public void updateStatuses(List<String> enableIds, List<String> disableIds) {
        for (String id : enableIds) {
            setEnabled(id, true);
        }

        for (String id : disableIds) {
            setEnabled(id, false);
        }
    }

    public void requestStatus(final Context context, String userId, final UserIdsCallback callback) {
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);

        requestStatuses(context,userIds,callback);
    }

    /**
     * 分页拉取已读开关 每次100条
     */
    public void requestStatuses(final Context context, final List<String> statusIds, final UserIdsCallback callback) {
        // Returns without invoking the callback when the domain setting is off or there are no
        // ids.
        if (!DomainSettingsManager.getInstance().isReadStatusEnabled() || CollectionUtil.isEmpty(statusIds)) {
            return;
        }

        new AsyncTask<Void, Void, List<String>> () {
            @Override
            protected List<String> doInBackground(Void... params) {
                final List<String> enableUserIds = new ArrayList<>();
                List<String> fetchBatch = new ArrayList<>();

                for (int i = 0; i < statusIds.size(); i++) {
                    // The full batch is flushed before the current id is added; with 250 ids,
                    // batches go out at i=100 and i=200, and the last 50 are sent after the loop.
                    if (fetchBatch.size() == 100) {
                        // A copy is passed so clearing fetchBatch for reuse leaves the sent list
                        // untouched.
                        List<String> temp = new ArrayList<>();
                        temp.addAll(0, fetchBatch);
                        syncStatuses(context, enableUserIds, temp);
                        fetchBatch.clear();
                    }

                    fetchBatch.add(statusIds.get(i));

                }

                // Sends the remainder; with exactly 100 ids nothing flushes inside the loop and
                // the single batch goes here.
                syncStatuses(context, enableUserIds, fetchBatch);
                return enableUserIds;
            }

            @Override
            protected void onPostExecute(List<String> enableUserIds) {
                deliverResult(enableUserIds);
            }

            protected void deliverResult(List<String> enableUserIds) {
                callback.onIdsReceived(enableUserIds);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Runs the request synchronously on the caller's thread, appends enabled ids to enableIds and
     * updates the map; on failure enableIds and the map stay unchanged.
     */
    public void syncStatuses(Context context, List<String> enableIds, List<String> statusIds){
        ApiResponse response = fetchStatuses(context, statusIds);
        if (response.isSuccess()) {

            String json = JsonFieldParser.extractResult(response.result);

            Gson gson = new Gson();
            ReadStatusResponse bigResult = gson.fromJson(json, ReadStatusResponse.class);

            enableIds.addAll(bigResult.enabledIds);
            updateStatuses(bigResult.enabledIds, bigResult.disabledIds);
        } else {
            // The error handler only runs when the failed response carries a status and message.
            if (response.resultResponse != null) {
                ErrorHandleUtil.handleError(response.resultResponse.status, response.resultResponse.message);
            }
        }
    }

    private ApiResponse fetchStatuses(Context context, List<String> statusIds) {
        UserIdsRequest request = new UserIdsRequest();
        request.userIds = statusIds;
        String json = new Gson().toJson(request);
        return UserApi.getInstance().submitFeedback(context, json);
    }
}
