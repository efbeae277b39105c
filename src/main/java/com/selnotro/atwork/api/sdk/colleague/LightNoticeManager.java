/*
 * Fetches a light notice for the logged-in user and hands it to a LightNoticeCallback on the main
 * thread. fetchLightNotice starts an AsyncTask on the shared ExecutorProvider executor. Its
 * background step builds the request URL from the login user's basic info and the current org id,
 * issues a GET and, on network success, parses the body into LightNoticeData stored on the
 * response. onPostExecute then routes the response either to onLightNotice or to
 * ResponseDispatcher.dispatchError. The instance is created eagerly when the class loads.
 */
package com.selnotro.atwork.api.sdk.colleague;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.velbevan.executor.ExecutorProvider;

public class LightNoticeManager {

    private static LightNoticeManager instance = new LightNoticeManager();

    private static final String urlTemplate = "%s?tenantId=" + AppConfig2.DOMAIN_ID + "&username=%s&ticket=%s";

    public static LightNoticeManager getInstance() {
        return instance;
    }

    /**
     * Returns at once, and the callback runs later on the main thread, where AsyncTask delivers
     * onPostExecute. The username argument is sent as the ticket query value, while the username
     * query value comes from the login user's info.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchLightNotice(Context context, String lightNoticeUrl, String username, LightNoticeCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return fetchNotice(params);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse fetchNotice(Void... params) {
                BasicUserInfo basicUserInfo = LoginUserInfo.getInstance().getLoginUserBasic(context);
                String url = null;
                try {

                    // The configured notice server takes its parameters on the "notify/" path
                    if (!TextUtils.isEmpty(AppConfig2.NOTICE_SERVER_URL) && AppConfig2.NOTICE_SERVER_URL.equalsIgnoreCase(lightNoticeUrl)) {
                        url = String.format("%snotify/?ticket=%s&domainId=%s&orgId=%s&username=%s&userId=%s", lightNoticeUrl, username, basicUserInfo.mDomainId, AppSettings.getInstance().getCurrentOrgId(context), basicUserInfo.mUsername, basicUserInfo.mUserId);
                    } else {
                        // For any other server, the tenant parameters are appended to whatever URL
                        // is given, joined with '&' if it already has a query, so "h/n" becomes
                        // "h/n?tenantId=..." and "h/n?a=1" becomes "h/n?a=1&tenantId=...".
                        StringBuffer urlSb = new StringBuffer(lightNoticeUrl);
                        if (lightNoticeUrl.contains("?")) {
                            urlSb.append("&");
                        } else {
                            urlSb.append("?");
                        }

                        // DOMAIN_ID and lightNoticeUrl are kept out of the format string, so
                        // a "%" in either is copied as it is.
                        urlSb.append("tenantId=").append(AppConfig2.DOMAIN_ID);

                        url = urlSb.toString() + String.format("&username=%s&ticket=%s&userId=%s&domainId=%s&orgId=%s", basicUserInfo.mUsername, username, basicUserInfo.mUserId, basicUserInfo.mDomainId, AppSettings.getInstance().getCurrentOrgId(context));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Passes 5 * 1000 = 5000 as the timeout, and the request runs on the background
                // thread.
                ApiResponse response = HttpClient.getInstance().getHttpWithTimeout(url, 5 * 1000);

                if (response.isNetSuccess()) {
                    // fromJsonOrNull can yield null, in which case a null LightNoticeData is
                    // stored and later handed to onLightNotice if isRequestSuccess holds.
                    LightNoticeData noticeData = GsonHelper.fromJsonOrNull(response.result, LightNoticeData.class);
                    response.setResultResponse(noticeData);
                }

                return response;
            }

            protected void handleResult(ApiResponse response) {
                // Checked on the main thread. Anything that is not a request success, including
                // network failures, goes to the shared error dispatcher together with this
                // callback.
                if (response.isRequestSuccess()) {
                    callback.onLightNotice((LightNoticeData) response.resultResponse);
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public interface LightNoticeCallback extends ApiCallback {

        void onLightNotice(LightNoticeData noticeData);

    }

}
