/*
 * Builds request addresses from the login user's id and access token, makes HTTP calls through
 * HttpClient, and attaches the parsed JSON body to the ApiResponse it returns. The static query
 * methods block the calling thread until the server answers. fetchMessageHistory,
 * postEmergencyConfirm and queryArticle run the request on AsyncTask's thread pool and call back
 * on the main thread. fetchMessageHistory uses queryMessageHistory for its request, so both depend
 * on the same parsed response type. The class keeps no state of its own; the token and user id are
 * read from the LoginUserInfo singleton on each call.
 */
package com.selnotro.atwork.api.sdk.message;

import android.content.Context;
import android.text.TextUtils;

import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.message.model.EmergencyMessageConfirmRequest;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.message.model.MessageHistoryParams;
import com.selnotro.atwork.api.sdk.message.model.MessageHistoryResult;
import com.selnotro.atwork.api.sdk.message.model.QueryMessageHistoryResponse;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResponseJson;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.selnotro.atwork.api.sdk.ApiUrls;
import com.google.gson.GsonBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message history of one conversation (roaming messages), and the callbacks of message fetching.
 */
public class MessageApi {

    /**
     * A fetched page of chat messages; direction is the number of messages in the page.
     */
    public interface MessageFetchCallback {

        void onMessagesFetched(List<ChatPostMessage> chatPostMessages, int direction);

        void onError(int errorCode, String error);
    }

    /**
     * A fetched page of offline messages, with the time the fetch started from.
     */
    public interface OfflineMessageCallback {

        void onResult(OfflineMessageResult result, long timestamp);
    }

    /**
     * Blocking: one page of the messages exchanged with ownerId (a user, discussion or bing) in
     * domainId, between beginTime and endTime (-1 for open), of the comma separated types, in order
     * ("first_in" oldest first). A non-empty skipMessageId leaves out that message, where the
     * previous page ended.
     */
    public static OfflineMessageResult loadMessages(Context context, String types, String skipMessageId, String order, long beginTime, long endTime, String domainId, ParticipantType participantType, String ownerId, int pageSize) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);
        // The ten arguments fill the roaming template in order. The participant type is
        // upper-cased, so a type whose toString is "user" is sent as "USER". beginTime and endTime
        // are formatted as numbers, so -1 appears in the address as "-1".
        String url = String.format(ApiEndpoints.getInstance().getRoamingMessagesUrl(), userId, domainId, participantType.toString().toUpperCase(), ownerId, types, order, beginTime, endTime, pageSize, accessToken);
        // The skip id is appended as one more query parameter after the formatted template. It is
        // added only when it is non-empty, so the first page carries no skip_id.
        if (!TextUtils.isEmpty(skipMessageId)) {
            url = url + "&skip_id=" + skipMessageId;
        }

        ApiResponse response = HttpClient.getInstance().get(url);
        // A result is returned even when the network fails, and the raw response is attached so
        // callers can read its status and error. success is set to true only inside the status
        // check below.
        OfflineMessageResult offlineMessageResult = new OfflineMessageResult();
        offlineMessageResult.response = response;
        if (response.isNetSuccess()) {
            OfflineMessageResponseJson responseJson = OfflineMessageResponseJson.createInstance(response.result);
            if (null != responseJson && 0 == responseJson.status) {
                offlineMessageResult.success = true;
                // This counts the raw JSON messages of the page, read before they are converted to
                // post messages.
                offlineMessageResult.offlineCount = responseJson.result.messages.length();
                offlineMessageResult.postTypeMessages = responseJson.toPostTypeMessage(context);
                // A TypeToken supplies the generic map type that Gson cannot read from
                // HashMap.class alone, because of erasure.
                Map<String, String> identifyMap = new Gson().fromJson(responseJson.result.identifies, new TypeToken<HashMap<String, String>>() {
                }.getType());
                offlineMessageResult.identifyMap = identifyMap;
            }
        }
        return offlineMessageResult;
    }

    /**
     * Fetches one page of an app's message history (params: org code, app id, offset, limit) in
     * the background, and answers on the main thread with the chat messages of the page and the
     * number of messages the page held.
     */
    public static void fetchMessageHistory(Context context, MessageHistoryParams params, MessageFetchCallback callback) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
        // AsyncTasks instead of waiting on the default serial executor. doInBackground runs on a
        // pool thread and onPostExecute runs on the main thread.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return MessageApi.queryMessageHistory(context, params);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    // The cast holds because queryMessageHistory attaches a
                    // QueryMessageHistoryResponse whenever the network call succeeded.
                    MessageHistoryResult result = ((QueryMessageHistoryResponse) response.resultResponse).getResult();
                    List<ChatPostMessage> messages = new ArrayList<>();
                    int count = 0;
                    if (null != result && null != result.getMessages()) {
                        JsonArray items = result.getMessages();
                        // count is the number of items the server returned, taken before
                        // filtering. A page of 20 items in which 3 are not chat messages gives 17
                        // messages and a count of 20.
                        count = items.size();
                        for (JsonElement item : items) {
                            PostTypeMessage message = JsonUtil.parsePostTypeMessage(item.toString());
                            if (message instanceof ChatPostMessage) {
                                messages.add((ChatPostMessage) message);
                            }
                        }
                    }
                    // The return keeps a successful page from also reaching the error dispatch
                    // below.
                    callback.onMessagesFetched(messages, count);
                    return;
                }
                // Network failures and bad statuses are both passed to ResponseDispatcher, which
                // gets onError as the sink for the code and message.
                ResponseDispatcher.dispatchError(response, callback::onError);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The user's answer to an emergency message (request.type), in the background; the callback
     * runs on the main thread.
     */
    public static void postEmergencyConfirm(Context context, EmergencyMessageConfirmRequest request, ApiSuccessCallback callback) {
        // The address and body are built on the calling thread, so the token is the one stored
        // when the call was made, not when the task runs.
        String url = String.format(ApiEndpoints.getInstance().getEmergencyConfirmUrl(), request.messageId,
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        String body = JsonUtil.toJson(request);
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                ApiResponse response = HttpClient.getInstance().postHttp(url, body);
                if (response.isNetSuccess()) {
                    // The parsed body is attached only after a network success, and the request
                    // check in onPostExecute reads it.
                    response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class));
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnArticleListener {
        void onSuccess(ArticleItem articleItem);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * An article kept on the media centre as JSON, by its media id, in the background; the
     * listener runs on the main thread.
     */
    public static void queryArticle(Context context, String mediaId, OnArticleListener listener) {
        String url = String.format(ApiEndpoints.getInstance().getMediaDownloadUrl(), mediaId,
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.getInstance().getHttp(url);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // item is null when the network call failed or the body did not parse as an
                // ArticleItem. Both cases go to onFail with the response's status and error.
                ArticleItem item = response.isNetSuccess() ? JsonUtil.fromJson(response.result, ArticleItem.class) : null;
                if (null != item) {
                    listener.onSuccess(item);
                } else {
                    listener.onFail(response.status, response.error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * The calls below dereference getLoginToken(context) directly, so they need a logged-in user
     * with a stored token.
     */
    public static ApiResponse queryMessageHistory(Context context, MessageHistoryParams params) {

        LoginUserInfo user = LoginUserInfo.getInstance();
        // The token is taken from the stored LoginToken object, unlike the methods above, which
        // call getLoginUserAccessToken.
        String accessToken = user.getLoginToken(context).mAccessToken;

        String urlStart =
                ApiUrls.getInstance().getQueryMessageHistoryUrl();

        // The values fill org code, app id, skip, limit and token in that order. An offset of 40
        // and a limit of 20 produce "skip=40&limit=20".
        String url = String.format(urlStart, params.getOrgCode(), params.getAppId(), params.getOffset(), params.getLimit(), accessToken);
        ApiResponse apiResponse = HttpClient.getInstance().get(url);

        // The result response is set only when the network succeeded. On failure it is left as
        // HttpClient returned it, and fetchMessageHistory then takes its error path.
        if (apiResponse.isNetSuccess()) {
            QueryMessageHistoryResponse response = GsonHelper.fromJsonOrNull(apiResponse.result, QueryMessageHistoryResponse.class);
            apiResponse.setResultResponse(response);
        }
        return apiResponse;
    }

    public static ApiResponse fetchMessage(Context context, String messageId) {
        LoginUserInfo user = LoginUserInfo.getInstance();
        String accessToken = user.getLoginToken(context).mAccessToken;
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);

        String urlStart = ApiUrls.getInstance().getFetchMessageUrl();
        // The values fill user id, message id and token, matching the fetch template.
        String url = String.format(urlStart, userId, messageId, accessToken);

        ApiResponse apiResponse = HttpClient.getInstance().get(url);

        if (apiResponse.isNetSuccess()) {
            BasicResponseJSON response = GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResultResponse(response);
        }

        return apiResponse;
    }

    public static ApiResponse confirmEmergencyMessage(Context context, EmergencyMessageConfirmRequest request) {
        LoginUserInfo user = LoginUserInfo.getInstance();
        String accessToken = user.getLoginToken(context).mAccessToken;

        String urlStart =
                ApiUrls.getInstance().getConfirmEmergencyMessageUrl();

        String url = String.format(urlStart, request.messageId, accessToken);
        // With excludeFieldsWithoutExposeAnnotation, only the request fields marked @Expose are
        // written to the body. postEmergencyConfirm serializes the same request through JsonUtil
        // instead.
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        ApiResponse apiResponse = HttpClient.getInstance().post(url, gsonBuilder.create().toJson(request));

        if (apiResponse.isNetSuccess()) {
            BasicResponseJSON response = GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResultResponse(response);
        }
        return apiResponse;
    }

    public static ApiResponse sendUrlOperation(Context context, String url) {
        LoginUserInfo user = LoginUserInfo.getInstance();
        String accessToken = user.getLoginToken(context).mAccessToken;

        String urlStart = ApiUrls.getInstance().getUrlOperationUrl();
        String fetchUrl = String.format(urlStart, accessToken);

        // The body is {"ops":"URL","url":...}. With org.json, putting a null value removes the
        // key, so a null url sends only the ops field.
        JSONObject body = new JSONObject();

        try {
            body.put("ops", "URL");
            body.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The operation is posted to the fixed url-operations address. The caller's url travels
        // only in the body, never as the request address.
        ApiResponse apiResponse = HttpClient.getInstance().post(fetchUrl, body.toString());

        if (apiResponse.isNetSuccess()) {
            BasicResponseJSON response = GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResultResponse(response);
        }

        return apiResponse;
    }
}
