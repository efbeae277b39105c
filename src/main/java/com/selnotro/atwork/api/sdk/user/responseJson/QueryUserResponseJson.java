/*
 * Parsed answer of a single user query; mUser is null when the answer carries no result.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.google.gson.annotations.SerializedName;

public class QueryUserResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public User mUser;
}
