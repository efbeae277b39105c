package com.selnotro.atwork.infrastructure.utils.chat;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.user.UserHandle;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * Chat message helpers.
 */
public class ChatMessageHelper {

    /**
     * Whom the message's session is with, seen from the login user: the discussion for a
     * discussion message, the receiver for a message the login user sent, else the sender.
     */
    public static UserHandle getSessionUser(PostTypeMessage message) {
        if (ParticipantType.Discussion == message.mToType) {
            return new UserHandle(message.to, message.mToDomain);
        }
        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(BaseApplication.baseContext);
        if (loginUserId.equals(message.from)) {
            return new UserHandle(message.to, message.mToDomain);
        }
        return new UserHandle(message.from, message.mFromDomain);
    }

    /** A message read from the server or the database: the login user's own ones are sent, the rest received. */
    public static void setSendType(ChatPostMessage message) {
        boolean mine = LoginUserInfo.getInstance().getLoginUserId(BaseApplication.baseContext).equals(message.from);
        message.chatSendType = mine ? ChatSendType.SENDER : ChatSendType.RECEIVER;
    }
}
