package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * 系统消息
 */
public class SystemPostMessage extends PostTypeMessage {
}
