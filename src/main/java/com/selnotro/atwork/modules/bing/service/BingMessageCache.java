/*
 * Holds one process-wide map of chat messages, built lazily behind a double-checked lock, and
 * hands that map to the base class through getMessageMap. The offline bing sync caches posts and
 * replies here and later flushes them.
 */
package com.selnotro.atwork.modules.bing.service;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.LinkedHashMap;

public class BingMessageCache extends BaseBingMessageCache {
    private static volatile BingMessageCache instance;

    private static final Object sLock = new Object();

    public static BingMessageCache getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new BingMessageCache();
                }
            }
        }

        return instance;
    }


    /**
     * LinkedHashMap iterates in insertion order, so entries come back in the order they were first
     * put into the map.
     */
    private LinkedHashMap<String, ChatPostMessage> messages = new LinkedHashMap<>();

    @Override
    protected LinkedHashMap<String, ChatPostMessage> getMessageMap() {
        return messages;
    }
}
