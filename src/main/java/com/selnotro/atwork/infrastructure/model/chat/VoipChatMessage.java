/*
 * Builds the chat record of a call: newVoipChatMessage turns a call message and its peer into a
 * chat message addressed to the login user.
 */
package com.selnotro.atwork.infrastructure.model.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * 通话记录消息: the line a finished or failed call leaves in the chat with its peer.
 */
public class VoipChatMessage extends ChatPostMessage {

    @SerializedName("content")
    public String mContent;

    @SerializedName("meeting_status")
    public MeetingStatus mStatus;

    /**
     * Always records the peer as the sender and the login user as the receiver, with both login
     * values read through context. The delivery id and time are copied from the call message, so
     * the record keeps that message's id and time.
     */
    public static VoipChatMessage newVoipChatMessage(Context context, String content, UserHandleInfo peer, MeetingStatus status, VoipPostMessage message) {
        VoipChatMessage chat = new VoipChatMessage();
        chat.deliveryId = message.deliveryId;
        chat.deliveryTime = message.deliveryTime;
        chat.from = peer.mUserId;
        chat.mFromDomain = peer.mDomainId;
        chat.to = LoginUserInfo.getInstance().getLoginUserId(context);
        chat.mToDomain = LoginUserInfo.getInstance().getLoginUserDomainId(context);
        // The receiver is typed as a user, matching the login user set just above.
        chat.mToType = com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User;
        chat.mBodyType = "VOIP";
        chat.mContent = content;
        chat.mStatus = status;
        return chat;
    }
}
