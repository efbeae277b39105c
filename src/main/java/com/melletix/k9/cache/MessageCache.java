package com.melletix.k9.cache;

import com.melletix.k9.mail.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetched messages by uid, so later flag changes reach the same objects.
 */
public class MessageCache {

    private static final MessageCache sInstance = new MessageCache();

    private final Map<String, Message> mMessages = new HashMap<>();

    public static MessageCache getInstance() {
        return sInstance;
    }

    public synchronized void putMessage(Message message) {
        mMessages.put(message.getUid(), message);
    }

    public synchronized Message getMessage(String uid) {
        return mMessages.get(uid);
    }
}
