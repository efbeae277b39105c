package com.selnotro.atwork.api.sdk.user.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the user state update that sets the avatar (a media id or address).
 */
public class AvatarUpdateRequest {

    @SerializedName("avatar")
    public String avatar;
}
