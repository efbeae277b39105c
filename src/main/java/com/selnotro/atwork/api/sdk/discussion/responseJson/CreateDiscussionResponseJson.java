/*
 * Parses the create-discussion reply: the status envelope from BasicResponseJSON, and the created
 * discussion from the "result" object.
 */
package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.google.gson.annotations.SerializedName;

/**
 * The discussion just created.
 */
public class CreateDiscussionResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Discussion mDiscussion;
}
