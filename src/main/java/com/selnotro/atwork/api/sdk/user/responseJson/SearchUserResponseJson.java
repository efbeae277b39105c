/*
 * Parsed user search answer; the users sit in data.users, and both data and the list are null when
 * the answer lacks them.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The users found for a list of ids.
 */
public class SearchUserResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Data data;

    public static class Data {

        @SerializedName("users")
        public List<User> users;
    }
}
