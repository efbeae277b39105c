package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 文本消息
 */
public class TextChatMessage extends ChatPostMessage {

    @SerializedName("content")
    public String mContent;
}
