package com.selnotro.atwork.api.sdk.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the token service: the access token it issued.
 */
public class AccessTokenResponse {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
