/*
 * Copies a discussion's name and avatar into the modify-discussion body. fromDiscussion reads no
 * other field.
 */
package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the modify-discussion call: the fields a member may change.
 */
public class ModifyDiscussionRequestJson {

    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    /**
     * Both fields are always sent together, so a caller changing only the name still sends the
     * avatar the discussion holds.
     */
    public static ModifyDiscussionRequestJson fromDiscussion(Discussion discussion) {
        ModifyDiscussionRequestJson request = new ModifyDiscussionRequestJson();
        request.mName = discussion.mName;
        request.mAvatar = discussion.mAvatar;
        return request;
    }
}
