package com.selnotro.atwork.api.sdk.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the authorization check: the secret (password) to check for the login user.
 */
public class AuthPostJson {

    @SerializedName("client_secret")
    public String clientSecret;

    @SerializedName("encrypted")
    public boolean encrypted;
}
