/*
 * Issues blocking HTTP calls for login and session data and turns their JSON bodies into typed
 * response objects. Each method builds a URL from ApiEndpoints and sends the request through the
 * shared HttpClient. On a network-level success it parses the body with GsonHelper and attaches
 * the result to the same ApiResponse via setResultResponse. The ApiResponse is returned whether or
 * not the call succeeded, so callers must check it. The login-token, auth and login calls post
 * Gson-serialised bodies, while the discussion and contact calls are GETs whose URLs embed the
 * stored user id and access token.
 */
package com.selnotro.atwork.api.sdk.auth;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.auth.model.AuthPostJson;
import com.selnotro.atwork.api.sdk.auth.model.AuthResponseJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenJSON;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;
import com.selnotro.atwork.api.sdk.auth.password.PasswordCrypto;
import com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionListResponseJson;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.ClientUtils;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.Gson;

public class AuthApi {
    public static ApiResponse requestLoginToken(Context context, String clientId, String clientSecret, String tokenKey, String tokenId) {
        LoginTokenJSON loginTokenJSON = new LoginTokenJSON();
        loginTokenJSON.clientId = clientId;
        loginTokenJSON.clientSecret = clientSecret;

        loginTokenJSON.tokenId = tokenId;
        loginTokenJSON.tokenKey = tokenKey;

        // Device token and channel id are set only together, and only when a non-empty device
        // token is available; otherwise both fields keep their default values.
        String token = ClientUtils.getDeviceToken();
        if (!StringUtils.isEmpty(token)) {
            loginTokenJSON.deviceToken = token;
            loginTokenJSON.channelId = CommonUtils.getChannelId(context);
        }

        //if encryption is enabled, send the client secret encrypted
        if (AppConfig2.encryptionEnabled) {
            loginTokenJSON.encrypted = true;
            // The encrypted flag travels with the replaced secret so the body states which form it
            // carries; here the encryptor receives the client id, unlike requestAuthToken, which
            // passes null.
            loginTokenJSON.clientSecret = PasswordCrypto.Encryptor.encryptPassword(context, clientId, loginTokenJSON.clientSecret);
        }

        Gson gson = new Gson();
        String json = gson.toJson(loginTokenJSON);

        String url = ApiEndpoints.getInstance().getLoginTokenUrl();
        ApiResponse response = HttpClient.getInstance().postHttp(url, json);
        // Parsing happens only when the transport succeeded; on failure resultResponse is left as
        // it was and callers see only the network status.
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, LoginTokenResponseJSON.class));
        }

        return response;
    }


    public static ApiResponse requestAuthToken(Context context, String clientSecret) {
        AuthPostJson authJsonBean = new AuthPostJson();
        authJsonBean.clientSecret = clientSecret;

        if (AppConfig2.encryptionEnabled) {
            authJsonBean.encrypted = true;
            // Unlike requestLoginToken, null is passed where the client id would go.
            authJsonBean.clientSecret = PasswordCrypto.Encryptor.encryptPassword(context, null, authJsonBean.clientSecret);
        }

        Gson gson = new Gson();
        String postBody = gson.toJson(authJsonBean);

        String urlFormat = ApiEndpoints.getInstance().getAuthUrl();
        String loginToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // The endpoint is a format string whose placeholder receives the access token saved for
        // the logged-in user, so this call depends on a token already being stored.
        String url = String.format(urlFormat, loginToken);
        ApiResponse response = HttpClient.getInstance().postHttp(url, postBody);
        if (response.isNetSuccess()) {
            AuthResponseJson authResponseJson = GsonHelper.fromJsonOrNull(response.result, AuthResponseJson.class);
            response.setResultResponse(authResponseJson);
        }

        return response;
    }

    /**
     * Posts the caller-built login body as it is; unlike the two token requests, no encryption
     * step is applied here.
     */
    public static ApiResponse requestLogin(Context context, LoginEndpointPostJson postJson) {
        String urlFormat = ApiEndpoints.getInstance().getLoginEndpointUrl();
        String loginToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(urlFormat, loginToken);

        Gson gson = new Gson();
        String postBody = gson.toJson(postJson);

        ApiResponse response = HttpClient.getInstance().postHttp(url, postBody);
        if (response.isNetSuccess()) {
            LoginEndpointResponseJSON authResponseJson = GsonHelper.fromJsonOrNull(response.result, LoginEndpointResponseJSON.class);
            response.setResultResponse(authResponseJson);
        }

        return response;
    }

    public static ApiResponse requestDiscussions(Context context) {
        String urlFormat = ApiEndpoints.getInstance().getDiscussionListUrl();

        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        // getLoginToken is read twice, once for the access token and once for the user id; both
        // values come from the stored token.
        String userToken = loginUserInfo.getLoginToken(context).mAccessToken;
        String clientId = loginUserInfo.getLoginToken(context).mUserId;

        // Argument order matters: the user id fills the first placeholder and the access token the
        // second.
        String url = String.format(urlFormat, clientId, userToken);

        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if (response.isNetSuccess()) {
            DiscussionListResponseJson model = GsonHelper.fromJsonOrNull(response.result, DiscussionListResponseJson.class);
            response.setResultResponse(model);
        }

        return response;
    }

    public static ApiResponse requestContacts(Context context) {
        String urlFormat = ApiEndpoints.getInstance().getContactSyncUrl();

        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        String userToken = loginUserInfo.getLoginToken(context).mAccessToken;
        String clientId = loginUserInfo.getLoginToken(context).mUserId;

        // Uses the same user-id-then-token argument order as the discussion URL.
        String url = String.format(urlFormat, clientId, userToken);

        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if (response.isNetSuccess()) {
            ContactSyncResponse model = GsonHelper.fromJsonOrNull(response.result, ContactSyncResponse.class);
            response.setResultResponse(model);
        }

        return response;
    }

}
