package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * 音频会议通知: someone opened an audio meeting; drawn only while it is active.
 */
public class ESpaceChatMessage extends ChatPostMessage {

    @SerializedName("is_activity")
    public boolean mIsActivity;
}
