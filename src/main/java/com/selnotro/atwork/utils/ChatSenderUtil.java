package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * The name a received chat message shows for its sender.
 */
public class ChatSenderUtil {

    /**
     * The sender's name in the discussion if set, else the sender's own name, else the sender id.
     */
    public static String getSenderName(Context context, ChatPostMessage chatMessage) {
        if (!TextUtils.isEmpty(chatMessage.mMyNameInDiscussion)) {
            return chatMessage.mMyNameInDiscussion;
        }
        if (!TextUtils.isEmpty(chatMessage.mMyName)) {
            return chatMessage.mMyName;
        }
        return chatMessage.from;
    }
}
