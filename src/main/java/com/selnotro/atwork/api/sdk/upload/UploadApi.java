/*
 * Wraps the media endpoints: each method fills an ApiEndpoints URL template with ids and the
 * logged-in user's access token and makes one blocking request. Most requests go through
 * HttpClient, while downloads go through MediaCenterHttpURLConnectionUtil. When the network call
 * succeeds, the JSON body is parsed into a typed reply and attached with setResultResponse;
 * otherwise that reply is left unset. The token is read again on every call, so a token refreshed
 * between calls is picked up without any reset. Downloads also react to two failures: a missing
 * token is broadcast locally, and a 404 marks the media id with RequestDeduplicator.
 */
package com.selnotro.atwork.api.sdk.upload;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.net.RequestDeduplicator;
import com.selnotro.atwork.api.sdk.upload.model.ExpireTimeRequest;
import com.selnotro.atwork.api.sdk.upload.model.MediaCompressResponseJson;
import com.selnotro.atwork.api.sdk.upload.model.MediaDigest;
import com.selnotro.atwork.api.sdk.upload.model.MediaInfoResponseJson;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class UploadApi {

    /**
     * Guards creation of the shared instance so that concurrent first calls to getInstance still
     * share one object.
     */
    private static final Object sLock = new Object();
    /**
     * Endpoint templates captured once at construction; only downloadMedia and buildTokenUrl read
     * through this field.
     */
    private ApiEndpoints apiConfig;

    private static UploadApi sInstance;
    public UploadApi() {
        this.apiConfig = ApiEndpoints.getInstance();
    }

    public static UploadApi getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance =  new UploadApi();
            }
            return sInstance;
        }
    }

    /**
     * 根据media id 请求媒质转码。
     */
    public ApiResponse compressMedia(Context context, String mediaId) {

        // The template is filled positionally with the media id first and the token second, so its
        // placeholders must follow that order.
        String accessTokenUrl = ApiEndpoints.getInstance().getMediaCompressUrl();
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(accessTokenUrl, mediaId, accessToken);
        ApiResponse apiResponse = HttpClient.getInstance().doGet(url);
        if (apiResponse.isNetSuccess()) {
            // Gson throws on a body that is not valid JSON, so a malformed body after a successful
            // network call surfaces as an exception rather than as a returned response.
            apiResponse.setResultResponse(new Gson().fromJson(apiResponse.result, MediaCompressResponseJson.class));
        }
        return apiResponse;
    }

    /**
     *根据media id 和 清晰度，查询此类型media的信息。
     */
    public ApiResponse queryMediaInfo(Context context, String mediaId, String size) {
        String url = ApiEndpoints.getInstance().getMediaInfoUrl();
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        // Arguments go in as media id, size, then token, and size is passed as given with no
        // check.
        String urlFull = String.format(url, mediaId, size, accessToken);
        ApiResponse apiResponse = HttpClient.getInstance().doGet(urlFull);
        if (apiResponse.isNetSuccess()) {
            apiResponse.setResultResponse(new Gson().fromJson(apiResponse.result, MediaInfoResponseJson.class));
        }
        return apiResponse;
    }

    /**
     * 更新媒质临时地址的过期时间。
     */
    public ApiResponse updateExpireTime(Context context, String mediaId, long ts) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = ApiEndpoints.getInstance().getMediaExpireTimeUrl();
        String urlFull = String.format(url, mediaId, token);

        // The body is a JSON object carrying only expire_time, set to the given ts.
        ExpireTimeRequest expireTimeRequest = new ExpireTimeRequest();
        expireTimeRequest.expireTime = ts;
        ApiResponse apiResponse = HttpClient.getInstance().doPost(urlFull, JsonUtil.toJson(expireTimeRequest));
        if (apiResponse.isNetSuccess()) {
            apiResponse.setResultResponse(JsonUtil.fromJson(apiResponse.result, BasicResponseJSON.class));
        }
        return apiResponse;
    }

    /**
     * 获取当前上传任务的摘要
     */
    public ApiResponse createUploadDigest(Context context, String id, String fileName, long chunkSize, long offset) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        String url = ApiEndpoints.getInstance().getMediaDigestUrl();

        url = String.format(url, id, chunkSize, offset, token);

        Map<String, String> params = new HashMap<>();
        params.put("file_name", fileName);
        // chunkSize fills both the URL, between the id and the offset, and the file_size form
        // field, so a chunkSize of 1048576 sends file_size=1048576.
        params.put("file_size", "" + chunkSize);

        ApiResponse apiResponse = HttpClient.getInstance().doPostParams(url, params);
        if (apiResponse.isNetSuccess()) {
            apiResponse.setResultResponse(new Gson().fromJson(apiResponse.result, MediaDigest.class));
        }

        return apiResponse;
    }

    /**
     * 下载
     */

    public ApiResponse downloadMedia(Context context, String mediaId, String resType, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE type) {

        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = apiConfig.getMediaDownloadUrl();

        String urlWithToken = String.format(url, mediaId, token);
        // The download is given a null third argument and an empty last argument, and its response
        // is returned unchanged apart from the side effects below.
        ApiResponse result = MediaCenterHttpURLConnectionUtil.getInstance().downloadFile(mediaId, urlWithToken, null, resType, type,
            AppConfig2.DOWNLOAD_OPTION, "");
        // The TOKEN_EXPIRE local broadcast is sent only for a status of -1 together with the error
        // text token not found, in any letter case; other failures send nothing.
        if (-1 == result.status && "token not found".equalsIgnoreCase(result.error)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("TOKEN_EXPIRE"));
        }

        // A 404 records the media id with RequestDeduplicator; other status codes leave it alone.
        if (404 == result.statusCode) {
            RequestDeduplicator.INSTANCE.markRequest(mediaId);
        }

        return result;
    }

    /**
     * Returns the same tokenized download URL that downloadMedia requests, without making any
     * request.
     */
    public String buildTokenUrl(Context context, String mediaId) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        return String.format(apiConfig.getMediaDownloadUrl(), mediaId, accessToken);
    }


}
