/*
 * Holds one process-wide map of bing reply messages, built lazily behind a double-checked lock,
 * and hands that map to the base class through getMessageMap. BingMessageSyncManager caches
 * replies here while paging and flushes it afterwards.
 */
package com.selnotro.atwork.modules.bing.service;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.LinkedHashMap;

public class BingReplyCache extends BaseBingMessageCache {

    private static volatile BingReplyCache instance;

    private static final Object sLock = new Object();

    public static BingReplyCache getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new BingReplyCache();
                }

            }
        }

        return instance;
    }

    /**
     * LinkedHashMap iterates in insertion order, so replies come back in the order they were first
     * put into the map.
     */
    private LinkedHashMap<String, ChatPostMessage> replyMessages = new LinkedHashMap<>();

    @Override
    protected LinkedHashMap<String, ChatPostMessage> getMessageMap() {
        return replyMessages;
    }


}
