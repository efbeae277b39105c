/*
 * Builds the event that withdraws a reply to a bing. It is sent by the login user and addressed to
 * the bing itself, with type Bing, and the inherited mEnvIds lists the one reply id, so isMsgUndo
 * matches that reply.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.event;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.UUID;

/**
 * Withdraws replies to a bing: "to" is the bing, mEnvIds the withdrawn replies.
 */
public class BingUndoEventMessage extends UndoEventMessage {

    /**
     * Gives each event a new random delivery id and the current time; each event carries one
     * reply.
     */
    public static BingUndoEventMessage newUndoEventMessage(Context context, String bingId, String bingDomainId, String replyId) {
        BingUndoEventMessage message = new BingUndoEventMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.from = LoginUserInfo.getInstance().getLoginUserId(context);
        message.mFromDomain = LoginUserInfo.getInstance().getLoginUserDomainId(context);
        message.mFromType = ParticipantType.User;
        message.to = bingId;
        message.mToDomain = bingDomainId;
        message.mToType = ParticipantType.Bing;
        message.mEnvIds.add(replyId);
        return message;
    }
}
