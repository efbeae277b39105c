/*
 * Sends user feedback to the server in two ways, each on AsyncTask.THREAD_POOL_EXECUTOR.
 * submitFeedback formats the feedback URL with the login access token on the caller's thread. In
 * the background it builds a FeedbackInfo carrying the login username, posts it as Gson JSON, and
 * reports back on the main thread through a FeedbackCallback. sendFeedbackByClient posts a
 * FeedbackRequest keyed by a client id and ignores the response.
 */
package com.selnotro.atwork.api.sdk.request;

import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.request.feedback.FeedbackInfo;
import com.selnotro.atwork.api.sdk.request.feedback.FeedbackRequest;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.Gson;

public class FeedbackSender {
    private static final String TAG = "d";

    public static void submitFeedback(Context context, String feedback, String productVersion, FeedbackCallback callback) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String urlTemplate = ApiEndpoints.getInstance().getFeedbackUrl();
        // The template's format slot receives the access token, so the token is fixed when this
        // method is called, not when the request runs.
        String url = String.format(urlTemplate, token);

        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return sendFeedback(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResult(result);
            }

            protected ApiResponse sendFeedback(Void... params) {
                String name = LoginUserInfo.getInstance().getLoginUserBasic(context).mUsername;
                FeedbackInfo info = FeedbackInfo.create(feedback, productVersion, name);
                String body = new Gson().toJson(info);
                return HttpClient.getInstance().postHttp(url, body);
            }

            protected void handleResult(ApiResponse response) {
                // Success needs all three of a network success, a body that parses as
                // BasicResponseJSON, and status 0. A non-zero status or an unparseable body falls
                // through to dispatchError just as a network failure does.
                if (response.isNetSuccess()) {
                    BasicResponseJSON respJson = GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class);
                    if (respJson != null && respJson.status == 0) {
                        callback.onFeedbackSuccess();
                        return;
                    }
                }
                ResponseDispatcher.dispatchError(response, callback);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void sendFeedbackByClient(Context context, String feedback, String productVersion, String clientId) {
        // Built on the caller's thread, so a null feedback throws NullPointerException from trim()
        // here rather than in the background.
        final FeedbackRequest request = FeedbackRequest.create(feedback, productVersion, clientId);

        // No onPostExecute is defined, so the outcome of this post is never reported to anyone.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return sendRequest(params);
            }

            protected ApiResponse sendRequest(Void... params) {
                String body = new Gson().toJson(request);
                String url = ApiEndpoints.getInstance().getClientFeedbackUrl();
                return HttpClient.getInstance().postHttp(url, body);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface FeedbackCallback extends ApiCallback {
        void onFeedbackSuccess();
    }
}
