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

    public interface InstallOrRemoveCallback {
        void onSuccess(com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson response);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Installs or removes the apps in the org in background; the callback runs on the main thread.
     */
    public void installOrRemoveApps(Context context, String orgId, java.util.List<String> appIds, boolean install, InstallOrRemoveCallback callback) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        com.velbevan.executor.ExecutorProvider.getExecutor().execute(() -> {
            com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson response = AppApi2.getInstance().installOrRemoveApps(context, orgId, appIds, install);
            main.post(() -> {
                if (null != response && 0 == response.status) {
                    callback.onSuccess(response);
                } else {
                    callback.onFail(null == response ? -1 : response.status, null == response ? null : response.message);
                }
            });
        });
    }
}
