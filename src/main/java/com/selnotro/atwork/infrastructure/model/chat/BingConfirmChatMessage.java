/*
 * Builds a bing's confirm line from a bing notify message and the user who confirmed it. The
 * operator is the sender, the bing itself is the receiver, and the body type is Bing_Confirm.
 */
package com.selnotro.atwork.infrastructure.model.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;

/**
 * "Confirmed": the line a bing's reply list shows when a receiver confirms it.
 */
public class BingConfirmChatMessage extends ChatPostMessage {

    @SerializedName("bing_id")
    public String mBingId;

    public static BingConfirmChatMessage newBingConfirmChatMessage(Context context, BingNotifyMessage notifyMessage, String bingId, String bingDomainId, UserHandleInfo operator) {
        BingConfirmChatMessage message = new BingConfirmChatMessage();
        // When the notify message has no delivery id, the id is built from the bing and the
        // operator: bing b1 and user u7 give b1-u7.
        message.deliveryId = null != notifyMessage.deliveryId ? notifyMessage.deliveryId : bingId + "-" + operator.mUserId;
        message.deliveryTime = notifyMessage.deliveryTime;
        message.from = operator.mUserId;
        message.mFromDomain = operator.mDomainId;
        message.mFromType = ParticipantType.User;
        message.to = bingId;
        message.mToDomain = bingDomainId;
        message.mToType = ParticipantType.Bing;
        message.mBodyType = "Bing_Confirm";
        message.mBingId = bingId;
        // The message is created already in the Sended status.
        message.chatStatus = ChatStatus.Sended;
        return message;
    }
}
