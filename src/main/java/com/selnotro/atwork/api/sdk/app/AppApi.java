package com.selnotro.atwork.api.sdk.app;

import android.content.Context;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;

/**
 * Calls to app services on behalf of the login user.
 */
public class AppApi {

    /**
     * result is 0 when the call succeeded and -1 when it failed.
     */
    public interface ResultCallback {
        void onResult(int result);
    }

    private final Context context;

    public AppApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Blocking: posts the punch (location check-in) json to url and reports the outcome.
     */
    public void postPunchLocation(String url, String json, ResultCallback callback) {
        ApiResponse response = HttpClient.getInstance().post(url, json);
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class));
        }
        callback.onResult(response.isRequestSuccess() ? 0 : -1);
    }
}
