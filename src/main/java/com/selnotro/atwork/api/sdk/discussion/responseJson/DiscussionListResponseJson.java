/*
 * Parses the reply listing discussions: the inherited status and message, plus the "result" array
 * as Discussion objects.
 */
package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The discussions the user takes part in.
 */
public class DiscussionListResponseJson extends BasicResponseJSON {

    /**
     * Null when the body carries no result.
     */
    @SerializedName("result")
    public List<Discussion> discussions;
}
