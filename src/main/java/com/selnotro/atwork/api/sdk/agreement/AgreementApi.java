/*
 * Fills the sign URL with the stored user id and token, posts it without a body on a pool thread,
 * and parses the answer before the outcome reaches the callback.
 */
package com.selnotro.atwork.api.sdk.agreement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * The login user's agreement signing.
 */
public class AgreementApi {

    /**
     * Signs in background; the callback runs on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static void signAgreement(final Context context, final ApiSuccessCallback callback) {
        // The URL is built on the calling thread before the task starts, so it uses the id and
        // token stored at call time.
        final String url = String.format(AgreementUrls.getSignAgreementUrl(), LoginUserInfo.getInstance().getLoginUserId(context), LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        // Running on the thread pool executor lets this task run alongside other AsyncTasks
        // instead of waiting in the serial queue.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse response = HttpClient.getInstance().doPostWithoutBody(url);
                if (response.isNetSuccess()) {
                    response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class));
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    // Any outcome other than success hands the response and the same callback to
                    // ResponseDispatcher.dispatchError.
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
