/*
 * Uploads a batch of behavior logs in one blocking POST. The user's access token fills the
 * log-upload endpoint template, the request is serialized by JsonUtil.toJsonExposedOnly, and the
 * response is returned to the caller.
 */
package com.selnotro.atwork.api.sdk.logupload;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.logupload.request.LogUploadRequest;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

public class LogUploader {

    public static ApiResponse uploadLogs(Context context, LogUploadRequest request) {

        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiEndpoints.getInstance().getLogUploadUrl(), accessToken);
        // The third argument, 10 * 1000 = 10000, is specific to this upload; the other posts shown
        // use the two-argument form.
        ApiResponse response = HttpClient.getInstance().post(url, JsonUtil.toJsonExposedOnly(request), 10 * 1000);
        // Parsed data is attached only on success. On failure the response comes back unparsed, so
        // callers must check isSuccess before reading resultResponse.
        if (response.isSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class));
        }
        return response;
    }
}
