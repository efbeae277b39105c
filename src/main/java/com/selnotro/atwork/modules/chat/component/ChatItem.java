package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A row of the chat screen's message list.
 */
public interface ChatItem {

    void bindMessage(ChatPostMessage message);

    /** The delivery id of the bound message; null before a bind. */
    String getMsgId();
}
