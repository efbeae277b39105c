package com.selnotro.atwork.infrastructure.model.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 红包领取提示: a tip line in a chat telling who grabbed whose red envelope.
 */
public class RedEnvelopeGrabNoticeChatMessage extends ChatPostMessage {

    /** The grabber. */
    @SerializedName("operator_id")
    public String mOperatorId;

    @SerializedName("operator_domain")
    public String mOperatorDomain;

    /** The tip text the row and the session show. */
    @SerializedName("session_show_title")
    public String mSessionShowTitle;

    public void setSessionShowTitle(String title) {
        mSessionShowTitle = title;
    }

    @Override
    public String getSessionShowTitle() {
        return mSessionShowTitle;
    }

    /**
     * The tip of a grab notice: the giver as sender, in the chat the envelope was given into (the
     * group, or the chat of the giver and the grabber).
     */
    public static RedEnvelopeGrabNoticeChatMessage newMessage(android.content.Context context, com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeHandleNotifyMessage notify) {
        RedEnvelopeGrabNoticeChatMessage message = new RedEnvelopeGrabNoticeChatMessage();
        message.deliveryId = notify.deliveryId;
        message.deliveryTime = notify.deliveryTime;
        message.from = notify.from;
        message.mFromDomain = notify.mFromDomain;
        message.to = null == notify.mDiscussionId ? notify.mOperatorId : notify.mDiscussionId;
        message.mToDomain = null == notify.mDiscussionId ? notify.mOperatorDomain : notify.mToDomain;
        message.mToType = null == notify.mDiscussionId ? com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User : com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Discussion;
        message.mOperatorId = notify.mOperatorId;
        message.mOperatorDomain = notify.mOperatorDomain;
        return message;
    }

    public String getDiscussionId() {
        return to;
    }
}
