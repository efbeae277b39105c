/*
 * Process-wide singleton that gives BaseBingMessageCache its backing map, created lazily with
 * double-checked locking on sLock.
 */
package com.selnotro.atwork.modules.bing.service;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.LinkedHashMap;

/**
 * Bing 消息缓存单例
 */

public class BingMessageCache2 extends BaseBingMessageCache {

    private static final Object sLock = new Object();
    private static volatile BingMessageCache2 instance;
    /**
     * One insertion-ordered map for the whole app; flushMessages relies on its order to pick the
     * message it hands to the room manager.
     */
    private LinkedHashMap<String, ChatPostMessage> messageMap = new LinkedHashMap<>();

    public static BingMessageCache2 getInstance(){
        if(instance == null){
            synchronized(sLock){
                if(instance == null){
                    instance = new BingMessageCache2();
                }
            }
        }
        return instance;
    }

    @Override
    protected LinkedHashMap<String, ChatPostMessage> getMessageMap(){
        return messageMap;
    }
}
