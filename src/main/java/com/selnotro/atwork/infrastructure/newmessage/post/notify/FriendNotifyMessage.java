package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;

/**
 * 好友通知; all of them share one notice session, identified by FROM.
 */
public class FriendNotifyMessage extends NotifyPostMessage {

    public static final String FROM = "friend_notice";

    @SerializedName("operation")
    public Operation mOperation;

    /**
     * The user who asked to become friends.
     */
    @SerializedName("addresser")
    public OrgNotifyMessage.Operator mAddresser;

    /**
     * The user who approved or removed the friendship.
     */
    @SerializedName("operator")
    public OrgNotifyMessage.Operator mOperator;

    public enum Operation {
        APPLYING,
        APPROVED,
        REMOVED
    }
}
