package com.selnotro.atwork.infrastructure.utils;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * Copies of messages that share nothing with their source.
 */
public class MessageCloner {

    /** A deep copy of message, of its own class; fields kept only on this device are reset. */
    @SuppressWarnings("unchecked")
    public static <T extends ChatPostMessage> T deepClone(T message) {
        Gson gson = new Gson();
        T copy = (T) gson.fromJson(gson.toJson(message), message.getClass());
        T blank = (T) gson.fromJson("{}", message.getClass());
        copy.chatStatus = blank.chatStatus;
        copy.read = blank.read;
        return copy;
    }
}
