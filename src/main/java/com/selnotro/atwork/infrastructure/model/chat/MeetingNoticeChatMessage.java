package com.selnotro.atwork.infrastructure.model.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 会议通知消息: a meeting invitation or change shown in a chat.
 */
public class MeetingNoticeChatMessage extends ChatPostMessage {

    @SerializedName("content")
    public String mContent;
}
