package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * 命令消息
 */
public class CmdPostMessage extends PostTypeMessage {
}
