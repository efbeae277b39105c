/*
 * Runs discussion API calls off the main thread and hands their results to callbacks on the main
 * thread. Each network method starts an AsyncTask on ExecutorProvider's executor. Its
 * doInBackground calls a request helper that either builds a GET URL itself or delegates to the
 * blocking DiscussionService, and its onPostExecute reads the ApiResponse and calls the callback.
 * searchDiscussions instead filters the locally stored discussions on the executor and posts the
 * matches back through a main-looper Handler.
 */
package com.selnotro.atwork.api.sdk.discussion;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryReadOrUnreadResponseJson;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.velbevan.executor.ExecutorProvider;
import com.google.gson.Gson;

import java.util.List;

/**
 * Discussion相关Api管理
 */
public class DiscussionAsyncNetService {

    private static final String TAG = DiscussionAsyncNetService.class.getName();
    /**
     * Eager singleton: the only instance is created when the class loads, and the private
     * constructor blocks others.
     */
    private static DiscussionAsyncNetService instance = new DiscussionAsyncNetService();

    public static DiscussionAsyncNetService getInstance() {
        return instance;
    }

    private DiscussionAsyncNetService() {}


    /**
     * 用户已读
     * @param context
     * @param type read|unread
     * @param discussionId
     */
    public void queryReadStatus(final Context context, final String type, final String discussionId, final DiscussionAsyncNetService.ReadStatusCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The URL is built inside request() so the login info lookups also happen on the
                // background thread.
                return request();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }


            protected ApiResponse request(Void... params) {

                // The format fills the login user id, the discussion id and the access token in
                // that order; the status filter is then appended to the very end of the URL.
                String url = String.format(ApiEndpoints.getInstance().getQueryReadOrUnreadUrl(), LoginUserInfo.getInstance().getLoginUserId(context), discussionId, LoginUserInfo.getInstance().getLoginToken(context).mAccessToken);

                // The type is matched ignoring case: "read" appends READ, "unread" appends
                // RECEIVED,UNRECEIVED, and any other value sends the URL with no filter appended.
                if ("read".equalsIgnoreCase(type)) {
                    url = url + "READ";
                } else if ("unread".equalsIgnoreCase(type)) {
                    url = url + "RECEIVED,UNRECEIVED";
                }

                return HttpClient.getInstance().get(url);
            }

            protected void handleResult(ApiResponse response) {
                if (response.isNetSuccess()) {
                    QueryReadOrUnreadResponseJson json = new Gson().fromJson(response.result, QueryReadOrUnreadResponseJson.class);
                    // Status 0 in the body marks success, and the parsed list is handed to the
                    // callback as it came.
                    if (null != json && json.status == 0) {
                        callback.success(json.resultJsonList);
                        return;
                    }

                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }



    /**
     * 更新讨论组设置
     *
     * @param discussionId 讨论组 id
     * @param callback 设置成功或失败
     */
    public void updateSettings(final Context context, final String discussionId, final DiscussionSettingsRequest settings, final UserApi.ActionCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void ... params) {
                return request();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse request(Void... params) {
                // The settings object is serialized with JsonUtil and posted through
                // inviteDiscussionMembers, which targets the discussion-settings update URL.
                return DiscussionService.getInstance().inviteDiscussionMembers(context, discussionId,  JsonUtil.toJson(settings));
            }

            protected void handleResult(ApiResponse response) {
                // A null callback makes the call fire-and-forget: the request still runs, and only
                // the reporting is skipped.
                if (null == callback) {
                    return;
                }

                if (response.isRequestSuccess()) {
                    callback.onActionDone();
                } else {
                    // statusCode and error are passed on exactly as they are in the response,
                    // without the per-kind mapping ResponseDispatcher does.
                    callback.fail(response.statusCode, response.error);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * 加载讨论组设置
     * @param discussionId 讨论组 id
     * @param callback 成功或者失败
     */
    public void loadSettings(final Context context, final String discussionId, final UserApi.ObjectCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void ... params) {
                return request();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse request(Void... params) {
                // The reply is parsed there only as a basic status model, so the settings payload
                // itself is read from the raw response.result below.
                return DiscussionService.getInstance().queryDiscussionSettings(context, discussionId);
            }

            protected void handleResult(ApiResponse response) {
                if (null == callback) {
                    return;
                }

                if (response.isRequestSuccess()) {
                    // extractResult returns the result field as JSON text, or "" if it is missing
                    // or the body is unparseable. Gson turns "" into null, so onDataReceived can
                    // receive null.
                    String json = JsonFieldParser.extractResult(response.result);
                    DiscussionSettingsRequest settings = new Gson().fromJson(json, DiscussionSettingsRequest.class);
                    callback.onDataReceived(settings);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public interface DiscussionSuccessCallback extends ApiCallback {
        void success();
    }

    public interface DiscussionItemCallback extends ApiCallback {
        void onDiscussionLoaded(@NonNull Discussion discussion);
    }

    public interface DiscussionListCallback {
        void onDiscussionList(List<Discussion> discussions);
    }

    public interface DiscussionChangeCallback extends ApiCallback {
        void onDiscussionCreated(Discussion discussion);
    }

    public interface ReadStatusCallback  {
        void success(List<QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> queryReadUnreadResultJsonList);
    }



    public interface DiscussionSearchCallback {
        void onDiscussionsFound(String token, List<Discussion> discussions);
    }

    /**
     * Finds in background the user's discussions whose name holds the keyword (ignoring case);
     * the result reaches the callback on the main thread with the search's token.
     */
    public void searchDiscussions(final String token, final String keyword, final DiscussionSearchCallback callback) {
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        // The filtering runs on the shared executor: every stored discussion is loaded, then
        // matched in memory.
        ExecutorProvider.getExecutor().execute(() -> {
            List<Discussion> found = new java.util.ArrayList<>();
            // The keyword is lowercased once and compared against each lowercased name as a
            // substring, so "Proj" matches "Q3 project". An empty keyword matches every discussion
            // that has a name, and discussions with a null name never match.
            String key = keyword.toLowerCase();
            for (Discussion discussion : com.velbevan.db.service.dao.DiscussionDbService.getInstance().queryAllDiscussions()) {
                if (null != discussion.mName && discussion.mName.toLowerCase().contains(key)) {
                    found.add(discussion);
                }
            }
            // The callback runs on the main thread, and the token is returned unchanged so the
            // caller can tell which search produced the list.
            main.post(() -> callback.onDiscussionsFound(token, found));
        });
    }
}
