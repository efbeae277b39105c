/*
 * Describes a change to a discussion whose id travels in to. The operation says what happened and,
 * through isNeedRefreshGroup, whether the discussion must be fetched again first. mMembers,
 * mMoreInfo and mDiscussionOwner carry the details. The helper checks compare the owner and the
 * operator with the login user, and the device id with this device, so a receiver can tell its own
 * actions from others'.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionOwner;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionType;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群通知: something happened to a discussion ("to" is its id): created, renamed, members in or out,
 * owner changed, dismissed.
 */
public class DiscussionNotifyMessage extends NotifyPostMessage {

    /**
     * The flag is true for creation, joins, invites, transfer and owner change, and false for the
     * rest; for example MEMBER_KICKED gives false.
     */
    public enum GroupOperation {
        CREATED(true), NAME_CHANGED(false), AVATAR_CHANGED(false), DISMISSED(false), MEMBER_JOINED(true),
        MEMBER_INVITED(true), MEMBER_KICKED(false), MEMBER_LEAVED(false), TRANSFER(true), OWNER(true), UNKNOWN(false);

        private final boolean needRefreshGroup;

        GroupOperation(boolean needRefreshGroup) {
            this.needRefreshGroup = needRefreshGroup;
        }

        /** Whether the discussion is fetched anew before the operation is applied. */
        public boolean isNeedRefreshGroup() {
            return needRefreshGroup;
        }
    }

    /** Who did it. */
    public static class Operator implements java.io.Serializable {
        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("domain_id")
        public String mDomainId;

        @SerializedName("name")
        public String mName;
    }

    @SerializedName("body_type")
    public String mBodyType = "DISCUSSION";

    /**
     * There is no default, so a payload without an operation leaves this null rather than UNKNOWN.
     */
    @SerializedName("operation")
    public GroupOperation mOperation;

    @SerializedName("operator")
    public Operator mOperator;

    /** The members the operation is about (joined, invited, kicked ...). */
    @SerializedName("members")
    public List<DiscussionMember> mMembers = new ArrayList<>();

    /** Operation details: "name", "display_avatar", "owner" (JSON of the owner). */
    @SerializedName("more_info")
    public Map<String, String> mMoreInfo;

    @SerializedName("discussion_type")
    public DiscussionType mType;

    @SerializedName("owner")
    public DiscussionOwner mDiscussionOwner;

    @SerializedName("org_id")
    public String mOrgId;

    /** The device the operator acted from. */
    @SerializedName("device_id")
    public String mDeviceId;

    public String getDiscussionId() {
        return to;
    }

    /**
     * Internal only when an org id is present and not empty; for example an empty string gives
     * false.
     */
    public boolean isInternalDiscussion() {
        return null != mOrgId && !mOrgId.isEmpty();
    }

    /**
     * An owner counts only when it has a non-empty user id.
     */
    public boolean isOwnerLegal() {
        return null != mDiscussionOwner && null != mDiscussionOwner.mUserId && !mDiscussionOwner.mUserId.isEmpty();
    }

    public boolean isYouOwner(Context context) {
        // False whenever the owner is not legal; otherwise the user ids are compared without
        // regard to case.
        return isOwnerLegal() && mDiscussionOwner.mUserId.equalsIgnoreCase(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    public boolean isFromThisDevice() {
        // False when the message carries no device id.
        return null != mDeviceId && mDeviceId.equals(AppConfig2.getDeviceId());
    }

    public boolean isFromSelfFromThisDevice(Context context) {
        // True only when the login user did it from this very device; the same user acting from
        // another device gives false.
        return null != mOperator && null != mOperator.mUserId
                && mOperator.mUserId.equalsIgnoreCase(LoginUserInfo.getInstance().getLoginUserId(context)) && isFromThisDevice();
    }
}
