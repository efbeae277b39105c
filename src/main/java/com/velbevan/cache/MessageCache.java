package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages in memory by the id of what they belong to (a bing, a chat).
 */
public class MessageCache {

    private static final MessageCache sInstance = new MessageCache();

    private final Map<String, Set<ChatPostMessage>> messages = new ConcurrentHashMap<>();

    public static MessageCache getInstance() {
        return sInstance;
    }

    /** The cached messages of id; empty when none are cached. */
    public Set<ChatPostMessage> getMessages(String id) {
        Set<ChatPostMessage> set = messages.get(id);
        return null == set ? new HashSet<>() : new HashSet<>(set);
    }

    public void putMessage(String id, ChatPostMessage message) {
        messages.computeIfAbsent(id, k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(message);
    }

    public void putMessages(String id, Set<ChatPostMessage> list) {
        for (ChatPostMessage message : list) {
            putMessage(id, message);
        }
    }

    /** The withdrawn messages of the event are marked withdrawn wherever they are cached. */
    public void onUndo(UndoEventMessage undoEventMessage) {
        for (Set<ChatPostMessage> set : messages.values()) {
            for (ChatPostMessage message : set) {
                if (undoEventMessage.isMsgUndo(message.deliveryId)) {
                    message.chatStatus = com.selnotro.atwork.infrastructure.newmessage.ChatStatus.UnDo;
                }
            }
        }
    }
}
