/*
 * Gson body carrying a list of user ids under the key user_ids.
 */
package com.selnotro.atwork.api.sdk.user.requestJson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body listing user ids.
 */
public class UserIdsRequest {

    @SerializedName("user_ids")
    public List<String> userIds;
}
