package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 必应消息: an urgent message whose receivers confirm it.
 */
public class BingPostMessage extends ChatPostMessage {
}
