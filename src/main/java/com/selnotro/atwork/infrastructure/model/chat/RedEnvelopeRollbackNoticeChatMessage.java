package com.selnotro.atwork.infrastructure.model.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 红包退回提示: the unclaimed rest of a red envelope went back to its giver.
 */
public class RedEnvelopeRollbackNoticeChatMessage extends ChatPostMessage {

    @SerializedName("transaction_amount")
    public long mTransactionAmount;

    @SerializedName("transaction_domain_id")
    public String mTransactionDomainId;

    /** Where the envelope was sent: a user or a discussion. */
    @SerializedName("conversation_id")
    public String mConversationId;

    @SerializedName("conversation_type")
    public ParticipantType mConversationType;

    /**
     * The tip of a rollback notice, in the giver's chat the envelope was given into: a group's
     * envelope in the group.
     */
    public static RedEnvelopeRollbackNoticeChatMessage newMessage(android.content.Context context, com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeRollbackNotifyMessage notify) {
        RedEnvelopeRollbackNoticeChatMessage message = new RedEnvelopeRollbackNoticeChatMessage();
        message.deliveryId = notify.deliveryId;
        message.deliveryTime = notify.deliveryTime;
        message.from = notify.from;
        message.mFromDomain = notify.mFromDomain;
        message.to = null == notify.mDiscussionId ? notify.to : notify.mDiscussionId;
        message.mToDomain = notify.mToDomain;
        message.mToType = null == notify.mDiscussionId ? notify.mToType : ParticipantType.Discussion;
        message.mTransactionAmount = notify.mRollbackMoney;
        message.mTransactionDomainId = notify.mFromDomain;
        message.mConversationId = null == notify.mDiscussionId ? notify.to : notify.mDiscussionId;
        message.mConversationType = null == notify.mDiscussionId ? com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User : com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Discussion;
        return message;
    }
}
