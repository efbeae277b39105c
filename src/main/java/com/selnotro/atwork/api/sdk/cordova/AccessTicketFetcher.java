/*
 * Fetches short-lived credentials for the logged-in user from the API: a temporary token, and an
 * access ticket tied to an organisation. Each request method fills its endpoint with the user's
 * current access token and runs the HTTP POST on AsyncTask's thread pool. Results reach the
 * callback on the main thread through onPostExecute. Token failures go through ResponseDispatcher
 * to the callback's fail, while ticket failures arrive as an empty ticket string. The Context
 * given at construction is used only to read the access token and the current organisation.
 */
package com.selnotro.atwork.api.sdk.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.cordova.requestJson.OrgIdRequest;
import com.selnotro.atwork.api.sdk.cordova.responseJson.UserTicketResponseJSON;
import com.selnotro.atwork.api.sdk.cordova.responseJson.UserTokenResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.Gson;

public class AccessTicketFetcher {
    public interface TicketCallback extends ApiCallback {
        void onTicketReceived(String ticket);
    }

    public interface TokenCallback extends ApiCallback {
        void onTokenReceived(String temporaryToken);
    }

    private Context context;
    /**
     * The base URL is fixed from AppConfig2.apiUrl when the fetcher is built, but %s is filled
     * with the access token on each request, so a token that changes between calls is picked up.
     */
    private String ticketsUrl = AppConfig2.apiUrl + "tickets" + "?access_token=%s";

    /**
     * 临时令牌
     */
    private String temporaryTokenUrl = AppConfig2.apiUrl + "token/temporary" + "?access_token=%s";

    public AccessTicketFetcher(Context context) {
        this.context = context;
    }

    @SuppressLint("StaticFieldLeak")
    public void requestTemporaryToken(final TokenCallback callback) {
        // The token is read on the calling thread when the method is called, not later inside the
        // background task.
        final String url = String.format(temporaryTokenUrl, LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void ... params) {
                // The endpoint takes an empty JSON object as its body.
                return HttpClient.getInstance().post(url, "{}");
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            private void handleResult(ApiResponse response) {
                // A token is delivered only when the network call succeeded, the body parsed, and
                // its status is 0; every other outcome is turned into a fail call by
                // dispatchError.
                if (response.isNetSuccess()) {
                    UserTokenResponseJSON json = GsonHelper.fromJsonOrNull(response.result, UserTokenResponseJSON.class);
                    if (null != json && json.status == 0) {
                        callback.onTokenReceived(json.getTemporaryToken());
                        return;
                    }
                }
                ResponseDispatcher.dispatchError(response, callback);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void requestTicket(final TicketCallback callback) {
        // A null org id leaves the choice to the fallback order in requestTicketForOrg.
        requestTicketForOrg(null, callback);
    }

    @SuppressLint("StaticFieldLeak")
    public void requestTicketForOrg(@Nullable final String orgId, final TicketCallback callback) {
        final String url = String.format(ticketsUrl, LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void ... params) {

                // The org id is chosen in a fixed order: the argument if non-empty, else
                // BaseApplication.sOrgId, else the org id saved in AppSettings. For example,
                // passing "" skips straight to sOrgId.
                OrgIdRequest orgIdRequest = new OrgIdRequest();
                if (!StringUtils.isEmpty(orgId)) {
                    orgIdRequest.orgId = orgId;
                } else if (!StringUtils.isEmpty(BaseApplication.sOrgId)) {
                    orgIdRequest.orgId = BaseApplication.sOrgId;
                } else {
                    orgIdRequest.orgId = AppSettings.getInstance().getCurrentOrgId(context);
                }
                String body = new Gson().toJson(orgIdRequest);

                // 5000 is passed as the timeout, and the body is parsed here so the JSON work
                // stays off the main thread; the parsed model travels to handleResult on the
                // response itself.
                ApiResponse response = HttpClient.getInstance().postWithTimeout(url, body, 5000);
                if (response.isNetSuccess()) {
                    response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, UserTicketResponseJSON.class));
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                this.handleResult(response);
            }

            private void handleResult(ApiResponse response) {
                // On success the model is read back from resultResponse, where doInBackground
                // stored it.
                if (response.isRequestSuccess()) {
                    UserTicketResponseJSON json = (UserTicketResponseJSON) response.resultResponse;
                    // A missing or empty ticket id falls through to onTicketReceived(""). This
                    // method never calls the callback's fail, so callers detect failure by the
                    // empty string.
                    if (! StringUtils.isEmpty(json.getTicketId())) {
                        callback.onTicketReceived(json.getTicketId());
                        return;
                    }
                }

                // 即使没有返回ticket，也回调空的ticket
                callback.onTicketReceived("");

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
