package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * 语音/视频通话消息
 */
public class VoipPostMessage extends PostTypeMessage {
}
