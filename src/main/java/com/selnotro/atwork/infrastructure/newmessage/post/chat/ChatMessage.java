package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A chat message whose media is played or sent as a file, such as a voice message.
 */
public abstract class ChatMessage extends ChatPostMessage {

    /** The media centre id of the message's media. */
    public abstract String getMediaId();

    /** The id the local media file is kept under: the message's own deliveryId. */
    public String getKeyId() {
        return deliveryId;
    }
}
