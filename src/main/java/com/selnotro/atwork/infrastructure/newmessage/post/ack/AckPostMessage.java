package com.selnotro.atwork.infrastructure.newmessage.post.ack;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * 消息确认: the server acknowledges messages of the login user.
 */
public class AckPostMessage extends PostTypeMessage {
}
