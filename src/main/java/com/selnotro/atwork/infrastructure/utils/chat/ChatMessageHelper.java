package com.selnotro.atwork.infrastructure.utils.chat;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.user.UserHandle;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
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
}
