package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * 事件消息
 */
public class EventPostMessage extends PostTypeMessage {
}
