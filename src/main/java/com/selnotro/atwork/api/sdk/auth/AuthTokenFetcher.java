/*
 * Obtains an access token for the stored user by posting a credential bundle to the token URL from
 * AppConfig2. It reads the user name, device id and password, derives an x-token hash and an
 * encoded password, builds the JSON body with TokenRequestBuilder, and parses the reply with
 * JsonUtil. The call blocks on network I/O and returns an empty string on failure, which is why
 * AuthTokenTask runs it off the main thread.
 */
package com.selnotro.atwork.api.sdk.auth;

import android.content.Context;

import com.selnotro.atwork.api.sdk.auth.model.AccessTokenResponse;
import com.selnotro.atwork.api.sdk.auth.model.TokenRequestBuilder;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.encryption.Base64Util;
import com.selnotro.atwork.infrastructure.utils.encryption.HashUtils;

public class AuthTokenFetcher {
    public static String requestToken(Context context) {
        String username = LoginUserInfo.getInstance().getLoginUserUserName(context);
        String deviceId = AppConfig2.getDeviceId();
        String password = LoginUserInfo.getInstance().getLoginUserBasic(context).getPassword();


        // The hash input is the plain concatenation of user name and device id, with no separator.
        String xtoken = HashUtils.hash(username + deviceId);
        // Takes the final character of the user name, so bob gives b; an empty user name would
        // make substring throw StringIndexOutOfBoundsException.
        String endChar = username.substring(username.length() - 1);
        // base64 of the password, suffixed with the last character of the user name, base64-encoded again
        String encodeBase64Password = Base64Util.encode((Base64Util.encode(password.getBytes()) + endChar).getBytes());
        TokenRequestBuilder request = TokenRequestBuilder.newBuilder()
                .userName(username)
                .deviceId(deviceId)
                .appVersion(CommonUtils.getVersionName(context))
                .platform("AZ")
                .xToken(xtoken)
                .password(encodeBase64Password)
                .build();
        String postJson = request.toJson();

        ApiResponse response = HttpClient.getInstance().postHttpJson(AppConfig2.tokenConfig.getTokenUrl(), postJson);
        String accessToken = "";
        // A failed request or a body that yields no model falls through to the empty-string
        // return, which is the only failure signal this method gives.
        if (response.isNetSuccess()) {
            AccessTokenResponse model = JsonUtil.fromJson(response.result, AccessTokenResponse.class);
            if (null != model) {
                accessToken = model.getToken();
                LogUtil.e("wangwang token received");
                return accessToken;
            }
        }
        return "";
    }
}
