package com.selnotro.atwork.api.sdk.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login-token request: the account's credentials, the two token fields the login form
 * supplies, and the push registration of this device when there is one.
 */
public class LoginTokenJSON {

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("client_secret")
    public String clientSecret;

    @SerializedName("token_key")
    public String tokenKey;

    @SerializedName("token_id")
    public String tokenId;

    @SerializedName("device_token")
    public String deviceToken;

    @SerializedName("channel_id")
    public String channelId;

    /**
     * The client secret is sent encrypted.
     */
    @SerializedName("encrypted")
    public boolean encrypted;
}
