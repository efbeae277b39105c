/*
 * Builds the body of a member change for a discussion. Each factory sets ops to one of the three
 * codes and fills members. Only the join request also sets operator and qrcode_id. With Gson's
 * defaults, any field left null is left out of the JSON.
 */
package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a member change, posted to the discussion members endpoint: ops says what happens to
 * the listed members.
 */
public class AddOrRemoveDiscussionJSON {

    public static final String OPS_JOIN = "JOIN";

    public static final String OPS_ADD = "ADD";

    public static final String OPS_REMOVE = "REMOVE";

    @SerializedName("ops")
    public String mOps;

    @SerializedName("members")
    public List<UserHandleInfo> mMembers;

    /**
     * Who let the member in; set when joining through a shared qrcode.
     */
    @SerializedName("operator")
    public UserHandleInfo mOperator;

    @SerializedName("qrcode_id")
    public String mQrcodeId;

    /**
     * The login user joins through the qrcode that operator shared.
     */
    public static AddOrRemoveDiscussionJSON createJoinRequest(User operator, UserHandleInfo loginUser, String qrcodeId) {
        AddOrRemoveDiscussionJSON json = new AddOrRemoveDiscussionJSON();
        json.mOps = OPS_JOIN;
        // The operator must not be null, or this call throws before the body is built.
        json.mOperator = operator.toUserHandleInfo();
        json.mMembers = new ArrayList<>();
        json.mMembers.add(loginUser);
        json.mQrcodeId = qrcodeId;
        return json;
    }

    public static AddOrRemoveDiscussionJSON createAddRequest(List<UserHandleInfo> members) {
        AddOrRemoveDiscussionJSON json = new AddOrRemoveDiscussionJSON();
        json.mOps = OPS_ADD;
        // The caller's list is stored, not copied, so later changes to it show in the body. A null
        // list leaves members out.
        json.mMembers = members;
        return json;
    }

    public static AddOrRemoveDiscussionJSON createRemoveRequest(ShowListItem member) {
        // The list item is turned into handle info. Only its id, domain, participant title (as
        // show name) and avatar are carried over.
        UserHandleInfo userHandleInfo = new UserHandleInfo();
        userHandleInfo.mUserId = member.getId();
        userHandleInfo.mDomainId = member.getDomainId();
        userHandleInfo.mShowName = member.getParticipantTitle();
        userHandleInfo.mAvatar = member.getAvatar();

        AddOrRemoveDiscussionJSON json = new AddOrRemoveDiscussionJSON();
        json.mOps = OPS_REMOVE;
        json.mMembers = new ArrayList<>();
        json.mMembers.add(userHandleInfo);
        return json;
    }
}
