package com.selnotro.atwork.infrastructure.model.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 系统提示消息, shown in a chat as a tip line.
 */
public class SystemChatMessage extends ChatPostMessage {

    /**
     * The kind of tip; 1 is a plain text tip.
     */
    @SerializedName("system_type")
    public int type;

    @SerializedName("content")
    public String content;
}
