/*
 * Gson body of a user's profile update: the user's domain and user id, plus name, alias, avatar
 * and ext info.
 */
package com.selnotro.atwork.api.sdk.user.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a profile update of a user.
 */
public class UserProfileRequest {

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("name")
    public String mName;

    @SerializedName("alias")
    public String mAlias;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("ext_info")
    public String mExtInfo;
}
