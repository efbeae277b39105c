/*
 * Collects the token service's login fields through chained setters after newBuilder, then toJson
 * writes the object itself with a plain Gson under the SerializedName keys.
 */
package com.selnotro.atwork.api.sdk.auth.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the token service request, filled through a chain of setters.
 */
public class TokenRequestBuilder {

    @SerializedName("username")
    private String userName;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("app_version")
    private String appVersion;

    @SerializedName("platform")
    private String platform;

    @SerializedName("x_token")
    private String xToken;

    @SerializedName("password")
    private String password;

    /**
     * The constructor is private, so instances come only from newBuilder.
     */
    private TokenRequestBuilder() {
    }

    public static TokenRequestBuilder newBuilder() {
        return new TokenRequestBuilder();
    }

    public TokenRequestBuilder userName(String userName) {
        this.userName = userName;
        return this;
    }

    public TokenRequestBuilder deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public TokenRequestBuilder appVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public TokenRequestBuilder platform(String platform) {
        this.platform = platform;
        return this;
    }

    public TokenRequestBuilder xToken(String xToken) {
        this.xToken = xToken;
        return this;
    }

    public TokenRequestBuilder password(String password) {
        this.password = password;
        return this;
    }

    /**
     * This returns the same object with no checks, so any field never set stays null.
     */
    public TokenRequestBuilder build() {
        return this;
    }

    public String toJson() {
        // Gson leaves out null fields by default, so fields that were never set are missing from
        // the JSON rather than sent as null.
        return new Gson().toJson(this);
    }
}
