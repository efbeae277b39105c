package com.selnotro.atwork.api.sdk.message;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiUrls;
import com.selnotro.atwork.api.sdk.message.model.EmergencyMessageConfirmRequest;
import com.selnotro.atwork.api.sdk.message.model.MessageHistoryParams;
import com.selnotro.atwork.api.sdk.message.model.QueryMessageHistoryResponse;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call dereferences getLoginToken(context) directly, so these calls need a logged-in user
 * with a stored token.
 */
public class MessageApi2 {
    public static ApiResponse queryMessageHistory(Context context, MessageHistoryParams params) {

        LoginUserInfo user = LoginUserInfo.getInstance();
        String accessToken = user.getLoginToken(context).mAccessToken;

        String urlStart =
                ApiUrls.getInstance().getQueryMessageHistoryUrl();

        // The argument order must match the template: org code, app id, offset, limit, token.
        String url = String.format(urlStart, params.getOrgCode(), params.getAppId(), params.getOffset(), params.getLimit(), accessToken);
        ApiResponse apiResponse = HttpClient.getInstance().get(url);

        if (apiResponse.isNetSuccess()) {
            QueryMessageHistoryResponse response = GsonHelper.fromJsonOrNull(apiResponse.result, QueryMessageHistoryResponse.class);
            apiResponse.setResultResponse(response);
        }
        return apiResponse;
    }

    public static ApiResponse fetchMessage(Context context, String messageId) {
        LoginUserInfo user = LoginUserInfo.getInstance();
        String accessToken = user.getLoginToken(context).mAccessToken;
        // The user id goes into the path ahead of the message id.
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);

        String urlStart = ApiUrls.getInstance().getFetchMessageUrl();
        String url = String.format(urlStart, userId, messageId, accessToken);

        ApiResponse apiResponse = HttpClient.getInstance().get(url);

        if (apiResponse.isNetSuccess()) {
            BasicResponseJSON response = GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResultResponse(response);
        }

        return apiResponse;
    }

    public static ApiResponse confirmEmergencyMessage(Context context, EmergencyMessageConfirmRequest request) {
        LoginUserInfo user = LoginUserInfo.getInstance();
        String accessToken = user.getLoginToken(context).mAccessToken;

        String urlStart =
                ApiUrls.getInstance().getConfirmEmergencyMessageUrl();

        String url = String.format(urlStart, request.messageId, accessToken);
        // Only the request fields marked @Expose are written into the body. The message id reaches
        // the server through the URL.
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        ApiResponse apiResponse = HttpClient.getInstance().post(url, gsonBuilder.create().toJson(request));

        if (apiResponse.isNetSuccess()) {
            BasicResponseJSON response = GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResultResponse(response);
        }
        return apiResponse;
    }

    public static ApiResponse sendUrlOperation(Context context, String url) {
        LoginUserInfo user = LoginUserInfo.getInstance();
        String accessToken = user.getLoginToken(context).mAccessToken;

        String urlStart = ApiUrls.getInstance().getUrlOperationUrl();
        // This template takes only the token. The target URL goes in the body.
        String fetchUrl = String.format(urlStart, accessToken);

        JSONObject body = new JSONObject();

        try {
            // Both keys are fixed non-null strings, so the catch only satisfies the checked
            // exception. A null url removes the "url" key instead of sending null.
            body.put("ops", "URL");
            body.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiResponse apiResponse = HttpClient.getInstance().post(fetchUrl, body.toString());

        if (apiResponse.isNetSuccess()) {
            BasicResponseJSON response = GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResultResponse(response);
        }

        return apiResponse;
    }
}
