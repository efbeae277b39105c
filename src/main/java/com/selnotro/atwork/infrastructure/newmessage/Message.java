package com.selnotro.atwork.infrastructure.newmessage;

import java.io.Serializable;

/**
 * 消息: anything that goes over the IM socket. Messages are Serializable so screens can pass
 * them in intents.
 */
public abstract class Message implements Serializable {

    /**
     * The table that holds the messages of a message store ("bing_message", "bing_reply" ...):
     * the key with every character that is not a letter, digit or underscore replaced by "_",
     * after the "message_" prefix, so it is always a valid SQL name.
     */
    public static String getMessageTableName(String key) {
        return "message_" + key.replaceAll("[^A-Za-z0-9_]", "_");
    }
}
