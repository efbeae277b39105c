package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The members of a discussion with their read state of the discussion's messages.
 */
public class QueryReadOrUnreadResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<QueryReadUnreadResultJson> resultJsonList;

    public static class QueryReadUnreadResultJson {

        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("domain_id")
        public String mDomainId;

        /**
         * READ, RECEIVED or UNRECEIVED.
         */
        @SerializedName("status")
        public String mStatus;
    }
}
