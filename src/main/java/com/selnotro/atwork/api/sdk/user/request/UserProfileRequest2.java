package com.selnotro.atwork.api.sdk.user.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login user's own profile or preference update. Only the field being changed is set;
 * Gson leaves the null ones out.
 */
public class UserProfileRequest2 {

    @SerializedName("name")
    public String name;

    @SerializedName("tel")
    public String tel;

    @SerializedName("email")
    public String email;

    /**
     * Milliseconds since the epoch.
     */
    @SerializedName("birthday")
    public Long birthday;

    /**
     * The gender as the user picked it.
     */
    @SerializedName("gender")
    public String gender;
}
