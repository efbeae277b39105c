/*
 * Static calls for bing traffic: sending a bing, applying an operation to one, and fetching
 * offline or per-bing messages. Each call reads the logged-in user's token through LoginUserInfo,
 * fills it into an ApiEndpoints URL template with String.format, and calls the shared HttpClient.
 * The send and handle calls return the raw ApiResponse, while the fetch calls wrap it in an
 * OfflineMessageResult. Only loadOfflineBingMessages runs off the calling thread and reports
 * through a callback; the other calls block until HttpClient returns.
 */
package com.selnotro.atwork.api.sdk.bing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingRequest;
import com.selnotro.atwork.api.sdk.bing.requestJson.HandleBingRequest;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResponseJson;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BingApi {
    public static ApiResponse sendBingBody(Context context, BingRequest bingContent) {
        String url = ApiEndpoints.getInstance().getSendBingUrl();
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        url = String.format(url, token);
        // This Gson keeps only fields marked @Expose, so BingRequest.notify and
        // BingContent.mediaPath are left out of the posted body.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        String postBody = gson.toJson(bingContent, BingRequest.class);
        ApiResponse response = HttpClient.getInstance().post(url, postBody);
        if (response.isSuccess()) {
            // The parsed BasicResponseJSON is attached only when the HTTP call succeeds; on
            // failure, callers get the response without it.
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class));
        }
        return response;
    }

    /**
     * Blocking post of an operation on an existing bing.
     */
    public static ApiResponse handleBing(Context context, HandleBingRequest request) {
        String url = ApiEndpoints.getInstance().getHandleBingUrl();
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String bingId = request.mBingId;
        // The template arguments go bing id first and access token second; the body's bing_id
        // field holds the same id.
        String requestUrl = String.format(url, bingId, accessToken);
        ApiResponse response = HttpClient.getInstance().post(requestUrl, JsonUtil.toJson(request));
        if (response.isSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class));
        }
        return response;
    }

    /**
     * success is true only if the HTTP call worked, the body parsed and its status is 0. The
     * response is attached in every case, so failures can be inspected.
     */
    public static OfflineMessageResult fetchOfflineMessages(Context context, long queryBeginTime, int pageSize) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiEndpoints.getInstance().getOfflineMessagesUrl(), queryBeginTime, pageSize, accessToken);
        ApiResponse response = HttpClient.getInstance().get(url);
        OfflineMessageResult offlineMessageResult = new OfflineMessageResult();
        if (response.isSuccess()) {
            OfflineMessageResponseJson offlineMessageResponseJson = OfflineMessageResponseJson.createInstance(response.result);
            if (null != offlineMessageResponseJson && offlineMessageResponseJson.status == 0) {
                offlineMessageResult.success = true;
                // Counts the raw entries in the server's message array, before toPostTypeMessage
                // converts them.
                offlineMessageResult.offlineCount = offlineMessageResponseJson.result.messages.length();
                offlineMessageResult.postTypeMessages = offlineMessageResponseJson.toPostTypeMessage(context);
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the HashMap<String, String> type that
                // erasure would otherwise lose.
                Map<String, String> identifyMap = gson.fromJson(offlineMessageResponseJson.result.identifies, new TypeToken<HashMap<String, String>>() {
                }.getType());
                offlineMessageResult.identifyMap = identifyMap;
            } else {
                offlineMessageResult.success = false;
            }
        } else {
            offlineMessageResult.success = false;
        }
        offlineMessageResult.response = response;
        return offlineMessageResult;
    }

    /**
     * Uses a fixed type list with one bing as the participant; unlike the offline URL below, it
     * leaves out BING_TEXT and BING_VOICE.
     */
    public static OfflineMessageResult fetchBingMessages(Context context, String bingId, String bingDomainId, long messageBeginTime){
        return MessageApi.loadMessages(context, "IMAGE,FILE,TEXT,VOICE,NOTICE,EVENT", null, "first_in", messageBeginTime, -1, bingDomainId, ParticipantType.Bing, bingId, 100);
    }

    /**
     * The anonymous AsyncTask keeps context and callback alive until it finishes, which is what
     * this suppression covers. THREAD_POOL_EXECUTOR lets it run in parallel instead of queuing on
     * the default serial executor.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadOfflineBingMessages(final Context context, final MessageApi.OfflineMessageCallback callback, final long timestamp) {

        // This one LoginToken supplies both the auth token and the access token, which are the
        // first and last template arguments.
        LoginToken loginToken = LoginUserInfo.getInstance().getLoginToken(context);

        Object queryBeginTime = TextUtils.isEmpty(String.valueOf(timestamp)) ? "-1" : Long.valueOf(timestamp);
        // 此处指定收取bing的offline message
        final String finalUrl = String.format(ApiEndpoints.getInstance().getBingOfflineUrl(), loginToken.mAuthToken, queryBeginTime, AppConfig2.offlinePageSize, loginToken.mAccessToken)
                + "&include_types=IMAGE,FILE,TEXT,VOICE,BING_TEXT,BING_VOICE,NOTICE,EVENT";
        new AsyncTask<Void, Void, OfflineMessageResult>() {

            @Override
            protected void onPostExecute(OfflineMessageResult offlineMessageResult) {
                super.onPostExecute(offlineMessageResult);
                // Runs on the main thread and passes back the timestamp the load started with.
                callback.onResult(offlineMessageResult, timestamp);
            }

            @Override
            protected OfflineMessageResult doInBackground(Void... params) {
                // 加载离线消息start
                Logger.error("getBingOfflineMessage", "start get bing offline message ");
                // Same parsing as fetchOfflineMessages, run on a pool thread.
                ApiResponse response = HttpClient.getInstance().get(finalUrl);
                OfflineMessageResult offlineMessageResult = new OfflineMessageResult();
                if (response.isSuccess()) {
                    OfflineMessageResponseJson offlineMessageResponseJson = OfflineMessageResponseJson.createInstance(response.result);
                    if (null != offlineMessageResponseJson && offlineMessageResponseJson.status == 0) {
                        offlineMessageResult.success = true;
                        offlineMessageResult.offlineCount = offlineMessageResponseJson.result.messages.length();
                        offlineMessageResult.postTypeMessages = offlineMessageResponseJson.toPostTypeMessage(context);
                        Gson gson = new Gson();
                        Map<String, String> identifyMap = gson.fromJson(offlineMessageResponseJson.result.identifies, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        offlineMessageResult.identifyMap = identifyMap;
                        // Returns before response is assigned below, so on success the result
                        // carries no response, unlike fetchOfflineMessages.
                        return offlineMessageResult;
                    } else {
                        offlineMessageResult.success = false;
                    }
                } else {
                    // Only HTTP failures are logged; a nonzero status falls into the else branch
                    // above without a log line.
                    Logger.error("getBingOfflineMessage", "get bing offline message fail because " + response.result);
                    offlineMessageResult.success = false;
                }
                offlineMessageResult.response = response;
                return offlineMessageResult;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }
}
