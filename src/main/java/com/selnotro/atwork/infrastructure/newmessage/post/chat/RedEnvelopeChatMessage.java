package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 红包消息
 */
public class RedEnvelopeChatMessage extends ChatPostMessage {
}
