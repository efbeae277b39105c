package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * 通知消息
 */
public class NotifyPostMessage extends PostTypeMessage {
}
