package com.selnotro.atwork.infrastructure.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * 登录成功后服务端下发的令牌
 */
public class LoginToken {

    @SerializedName("access_token")
    public String mAccessToken;

    @SerializedName("auth_token")
    public String mAuthToken;

    @SerializedName("client_id")
    public String mUserId;

    /**
     * The user logs in for the first time, so first-login settings may be asked for.
     */
    @SerializedName("is_first_login")
    public boolean mIsFirstLogin;
}
