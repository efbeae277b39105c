/*
 * Fetches server-issued qrcode data with HTTP GET in AsyncTasks on the shared thread pool. The
 * background step sends the request and parses the Gson body, and onPostExecute reports the
 * outcome on the main thread through QrcodeCallback. loadQrcode returns the org invite page
 * through onQrcodeUrl. The static getDiscussionQrcode also decodes the base64 image into a Bitmap
 * and passes it to onSuccess. When a body was parsed, failures report the server's status and
 * message; otherwise they report the transport status and error.
 */
package com.selnotro.atwork.api.sdk.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Qrcodes the server issues, e.g. for joining a discussion. The server draws the qrcode and sends
 * it as a base64 PNG, with the time it expires.
 */
public class QrcodeApi {

    /**
     * Called on the main thread. validDate is the expiry time in milliseconds.
     */
    public interface QrcodeCallback {

        /**
         * Empty by default, so a caller of loadQrcode, which never calls it, need not implement
         * it; getDiscussionQrcode is the only method here that calls it.
         */
        default void onSuccess(Bitmap qrcode, long validDate) {
        }

        /** The page an org invite QR code points at. */
        default void onQrcodeUrl(String url) {
        }

        /**
         * The one method every callback must implement; errorCode is either the parsed body's
         * status or the ApiResponse status.
         */
        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Created eagerly with the class; the class keeps no fields, so every caller shares this one
     * instance.
     */
    private static final QrcodeApi sInstance = new QrcodeApi();

    public static QrcodeApi getInstance() {
        return sInstance;
    }

    public static class OrgQrcodeResponseJson extends BasicResponseJSON {

        @SerializedName("result")
        public OrgQrcodeResult result;

        public static class OrgQrcodeResult {
            @SerializedName("url")
            public String url;
        }
    }

    /**
     * Fetches in background the page that invites to join the org, for its QR code.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadQrcode(final Context context, final String orgCode, final QrcodeCallback callback) {
        // The endpoint template gets the org code and then the access token, in that order; both
        // are read on the calling thread before the task starts.
        final String url = String.format(ApiEndpoints.getInstance().getOrgQrcodeUrl(), orgCode, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse response = HttpClient.getInstance().get(url);
                if (response.isNetSuccess()) {
                    // Parsed only when the transport succeeded; if no body object comes out,
                    // onPostExecute takes its last branch and reports the transport status and
                    // error.
                    response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, OrgQrcodeResponseJson.class));
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A request success without a result object falls to the next branch, which
                // reports the server's status and message.
                if (response.isRequestSuccess() && null != ((OrgQrcodeResponseJson) response.resultResponse).result) {
                    callback.onQrcodeUrl(((OrgQrcodeResponseJson) response.resultResponse).result.url);
                } else if (null != response.resultResponse) {
                    callback.onFail(response.resultResponse.status, response.resultResponse.message);
                } else {
                    callback.onFail(response.status, response.error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class QrcodeResponseJson extends BasicResponseJSON {

        @SerializedName("result")
        public QrcodeResult result;

        public static class QrcodeResult {

            /**
             * The qrcode image, a base64 encoded PNG.
             */
            @SerializedName("image")
            public String image;

            @SerializedName("expire_time")
            public long expireTime;
        }
    }

    /**
     * Fetches the qrcode for joining discussionId in background and hands the decoded image to the
     * callback.
     */
    @SuppressLint("StaticFieldLeak")
    public static void getDiscussionQrcode(final Context context, final String discussionId, final String domainId, final QrcodeCallback callback) {
        // The placeholders are filled with the discussion id, the domain id and the access token,
        // in that order.
        final String url = String.format(ApiEndpoints.getInstance().getDiscussionQrcodeUrl(), discussionId, domainId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        new AsyncTask<Void, Void, ApiResponse>() {
            // Decoded on the pool thread and read in onPostExecute, because the task's result
            // carries only the ApiResponse.
            private Bitmap bitmap;

            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse response = HttpClient.getInstance().get(url);
                if (response.isNetSuccess()) {
                    QrcodeResponseJson json = GsonHelper.fromJsonOrNull(response.result, QrcodeResponseJson.class);
                    response.setResultResponse(json);
                    if (null != json && null != json.result && null != json.result.image) {
                        byte[] bytes = Base64.decode(json.result.image, Base64.DEFAULT);
                        // BitmapFactory returns null for bytes that are not a decodable image,
                        // which leaves bitmap null and makes onPostExecute report a failure.
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // Success needs both a successful request and a decoded image; a successful
                // request whose image is missing or unreadable goes to onFail with the server's
                // status.
                if (response.isRequestSuccess() && null != bitmap) {
                    callback.onSuccess(bitmap, ((QrcodeResponseJson) response.resultResponse).result.expireTime);
                } else if (null != response.resultResponse) {
                    callback.onFail(response.resultResponse.status, response.resultResponse.message);
                } else {
                    callback.onFail(response.status, response.error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
