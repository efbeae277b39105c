package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the create-discussion call. A null creator is left out of the JSON.
 */
public class CreateDiscussionRequest {

    @SerializedName("name")
    public String mName;

    @SerializedName("members")
    public List<UserHandleInfo> mMembers;

    @SerializedName("creator")
    public UserHandleInfo mCreator;
}
