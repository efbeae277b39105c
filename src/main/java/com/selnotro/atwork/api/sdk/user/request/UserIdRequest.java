/*
 * Gson body naming one user by domain id and user id.
 */
package com.selnotro.atwork.api.sdk.user.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body naming a user only.
 */
public class UserIdRequest {

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("user_id")
    public String mUserId;
}
