package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.newmessage.post.notify.UserFileDownloadNotifyMessage;

import com.selnotro.atwork.infrastructure.newmessage.post.notify.DiscussionNotifyMessage;

import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage;

/**
 * Builds the system tips shown in a chat.
 */
public class SystemMessageFactory {

    /**
     * The tip that takes the place of a burn message once it has expired. It keeps the message's
     * delivery id, ends and time, so it sits where the message was.
     */
    public static SystemChatMessage createBurnFinishMessage(ChatPostMessage message) {
        SystemChatMessage tipMessage = new SystemChatMessage();
        tipMessage.deliveryId = message.deliveryId;
        tipMessage.from = message.from;
        tipMessage.to = message.to;
        tipMessage.type = 1;
        tipMessage.content = AtworkApplication.getResourceString(R.string.burn_message_finished);
        tipMessage.deliveryTime = message.deliveryTime;
        return tipMessage;
    }

    /**
     * A tip with the given text about an org notice. It takes the notice's delivery id, ends and
     * time.
     */
    public static SystemChatMessage createTipMessage(String content, OrgNotifyMessage notifyMessage) {
        SystemChatMessage tipMessage = new SystemChatMessage();
        tipMessage.deliveryId = notifyMessage.deliveryId;
        tipMessage.from = notifyMessage.from;
        tipMessage.to = notifyMessage.to;
        tipMessage.type = 1;
        tipMessage.content = content;
        tipMessage.deliveryTime = notifyMessage.deliveryTime;
        return tipMessage;
    }

    /**
     * A tip with the given text about a discussion notice, in the discussion's chat: it comes
     * from the discussion to the login user, with the notice's delivery id and time.
     */
    public static SystemChatMessage newSystemMessage(String content, String loginUserId, DiscussionNotifyMessage notifyMessage) {
        SystemChatMessage tipMessage = new SystemChatMessage();
        tipMessage.deliveryId = notifyMessage.deliveryId;
        tipMessage.from = notifyMessage.to;
        tipMessage.mFromDomain = notifyMessage.mToDomain;
        tipMessage.to = notifyMessage.to;
        tipMessage.mToDomain = notifyMessage.mToDomain;
        tipMessage.mToType = ParticipantType.Discussion;
        tipMessage.type = 1;
        tipMessage.content = content;
        tipMessage.deliveryTime = notifyMessage.deliveryTime;
        return tipMessage;
    }

    /**
     * A tip with the given text about a meeting of a discussion, in the discussion's chat.
     */
    public static SystemChatMessage newSystemMessage(String content, String loginUserId, com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage message) {
        SystemChatMessage tipMessage = new SystemChatMessage();
        tipMessage.deliveryId = message.deliveryId;
        tipMessage.from = message.mMeetingInfo.mId;
        tipMessage.mFromDomain = message.mToDomain;
        tipMessage.to = message.mMeetingInfo.mId;
        tipMessage.mToDomain = message.mToDomain;
        tipMessage.mToType = ParticipantType.Discussion;
        tipMessage.type = 1;
        tipMessage.content = content;
        tipMessage.deliveryTime = message.deliveryTime;
        return tipMessage;
    }

    /**
     * The tip in the chat with a user that the user downloaded the file the login user sent.
     */
    public static SystemChatMessage createDownloadSuccessMessage(UserFileDownloadNotifyMessage notifyMessage) {
        SystemChatMessage tipMessage = new SystemChatMessage();
        tipMessage.deliveryId = notifyMessage.deliveryId;
        tipMessage.from = notifyMessage.from;
        tipMessage.mFromDomain = notifyMessage.mFromDomain;
        tipMessage.to = notifyMessage.to;
        tipMessage.mToDomain = notifyMessage.mToDomain;
        tipMessage.mToType = ParticipantType.User;
        tipMessage.type = 1;
        String name = null == notifyMessage.mMyName ? notifyMessage.from : notifyMessage.mMyName;
        tipMessage.content = AtworkApplication.getResourceString(R.string.file_downloaded_tip, name, notifyMessage.mName);
        tipMessage.deliveryTime = notifyMessage.deliveryTime;
        return tipMessage;
    }

    /**
     * A tip with the given text about a friend notice, placed in the chat with the friend: it
     * comes from the friend to the notice's receiver, with the notice's delivery id and time.
     */
    public static SystemChatMessage createFriendTipMessage(String content, String friendUserId, String friendDomainId, FriendNotifyMessage notifyMessage) {
        SystemChatMessage tipMessage = new SystemChatMessage();
        tipMessage.deliveryId = notifyMessage.deliveryId;
        tipMessage.from = friendUserId;
        tipMessage.mFromDomain = friendDomainId;
        tipMessage.to = notifyMessage.to;
        tipMessage.mToDomain = notifyMessage.mToDomain;
        tipMessage.type = 1;
        tipMessage.content = content;
        tipMessage.deliveryTime = notifyMessage.deliveryTime;
        return tipMessage;
    }
}
