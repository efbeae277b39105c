/*
 * Keeps chat messages in memory per session, in one process-wide LruCache keyed by session id.
 * Lists go in as copies through putMessages, but getMessages returns the live cached list, which
 * the add, remove and undo methods then change in place. addMessage and addMessages only extend a
 * session that already has a list, so a session must first be seeded with putMessages. Messages
 * are matched either by ChatPostMessage.equals or by deliveryId.
 */
package com.velbevan.cache;

import android.support.annotation.Nullable;
import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.user.UserHandle;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.infrastructure.utils.chat.ChatMessageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMessageCache {

    private static ChatMessageCache instance = new ChatMessageCache();

    public static ChatMessageCache getInstance(){
        return instance;
    }

    /**
     * LruCache counts each entry as 1 unless sizeOf is overridden, and it is not here, so this
     * caps the number of cached sessions at 3 * 1024 * 1024 = 3,145,728, not bytes.
     */
    private final int maxSize = 3 * 1024 * 1024;// 3M

    private LruCache<String, List<ChatPostMessage>> messageCache = null;

    private ChatMessageCache(){
        messageCache = new LruCache<String, List<ChatPostMessage>>(maxSize);
    }

    public void clear() {
        messageCache.evictAll();
    }

    /**
     * The shallow copy keeps later changes to the caller's list out of the cache; putting an
     * existing key again also makes it the most recently used.
     */
    public void putMessages(String sessionId, List<ChatPostMessage> messages) {
        List<ChatPostMessage> messageCopy = new ArrayList<>();
        messageCopy.addAll(messages);

        messageCache.put(sessionId, messageCopy);
    }

    /**
     * Edits the cached list in place; nothing happens when the session has no list or an empty
     * one.
     */
    public void removeMessagesByDeliveryIds(String sessionId, List<String> msgIds) {
        List<ChatPostMessage> messages = messageCache.get(sessionId);
        if (!CollectionUtil.isEmpty(messages)) {
            // Matches are collected first and removed afterwards, because removing inside the
            // for-each would throw ConcurrentModificationException.
            List<ChatPostMessage> rems = new ArrayList<>();
            for (ChatPostMessage chatPostMessage : messages) {

                if(msgIds.contains(chatPostMessage.deliveryId)) {
                    rems.add(chatPostMessage);
                }
            }
            messages.removeAll(rems);
        }
    }

    public void removeMessagesByIds(String sessionId, String msgId) {
        removeMessagesByDeliveryIds(sessionId, CollectionUtil.splitToList(msgId));
    }

    public void removeUserMessages(String sessionId) {
        messageCache.remove(sessionId);
    }

    /**
     * The session key comes from the message's session user; when that session has no cached list,
     * the message is dropped rather than starting a new list.
     */
    public void addMessage(ChatPostMessage chatPostMessage) {
        UserHandle appOwnerId = ChatMessageHelper.getSessionUser(chatPostMessage);

        List<ChatPostMessage> exitMessages = getMessages(appOwnerId.mUserId);
        if(exitMessages == null){
            return;
        }
        if(!exitMessages.contains(chatPostMessage)){
            exitMessages.add(chatPostMessage);
        }
        else if(chatPostMessage instanceof RedEnvelopeChatMessage){
            exitMessages.remove(chatPostMessage);
            exitMessages.add(chatPostMessage);
        }
        putMessages(appOwnerId.mUserId, exitMessages);
    }

    public void addMessages(String sessionId, List<ChatPostMessage> chatPostMessages){
        List<ChatPostMessage> exitMessages = getMessages(sessionId);
        if(exitMessages == null){
            return;
        }
        // contains is checked against the growing list, so a message repeated inside
        // chatPostMessages is added only once.
        for(ChatPostMessage chatPostMessage : chatPostMessages){
            if(!exitMessages.contains(chatPostMessage)) {
                exitMessages.add(chatPostMessage);
            }
        }
        putMessages(sessionId, exitMessages);
    }

    public List<ChatPostMessage> getMessages(String sessionId) {
        return messageCache.get(sessionId);
    }

    /**
     * Sorts a copy by TimeUtil.compareTime on deliveryTime and keeps the last count entries: for 5
     * messages and count 2 this is subList(3, 5). The result is empty when nothing is cached. A
     * negative count pushes the start index past size, and subList throws.
     */
    public List<ChatPostMessage> getRecentMessages(String sessionId, int count) {
        List<ChatPostMessage> recentMessages = new ArrayList<>();
        List<ChatPostMessage> allMessages = new ArrayList<>();
        if (!CollectionUtil.isEmpty(messageCache.get(sessionId))) {
            allMessages.addAll(messageCache.get(sessionId));
            Collections.sort(allMessages, (first, second) -> TimeUtil.compareTime(first.deliveryTime, second.deliveryTime));
            if (count >= allMessages.size()) {
                recentMessages.addAll(allMessages);
            }
            else {
                recentMessages.addAll(allMessages.subList(allMessages.size() - count, allMessages.size()));
            }
        }
        return recentMessages;
    }


    /**
     * Emergency messages are always reported as not cached.
     */
    public boolean isMessageCached(String chatId, ChatPostMessage message){
        if(message.isEmergency()){
            return false;
        }
        return containsMessage(chatId, message);
    }

    private boolean containsMessage(String chatId, ChatPostMessage message){
        List<ChatPostMessage> chatMessages = getMessages(chatId);
        if(chatMessages != null){
            return chatMessages.contains(message);
        }
        return false;
    }

    /**
     * Sets UnDo on the cached objects themselves, so every holder of those objects sees the
     * change.
     */
    public void markUndone(UndoEventMessage undoEventMessage){
        List<ChatPostMessage> unDoneMessages = getUndoneMessages(undoEventMessage);

        for (ChatPostMessage unDoneMessage : unDoneMessages) {
            unDoneMessage.chatStatus = ChatStatus.UnDo;
        }
    }

    /**
     * Searches the session of the undo event's session user; the result is empty when that session
     * is not cached.
     */
    public List<ChatPostMessage> getUndoneMessages(UndoEventMessage undoEventMessage) {
        List<ChatPostMessage> messages = getMessages(ChatMessageHelper.getSessionUser(undoEventMessage).mUserId);

        List<ChatPostMessage> unDoneMessages = new ArrayList<>();
        if (null != messages) {
            for (ChatPostMessage message : messages) {
                if(undoEventMessage.isMsgUndo(message.deliveryId)) {
                    unDoneMessages.add(message);

                }
            }
        }
        return unDoneMessages;
    }

    /**
     * Returns the cached instance that equals message, not the argument, or null when nothing
     * matches.
     */
    @Nullable
    public ChatPostMessage findMessage(ChatPostMessage message) {
        List<ChatPostMessage> messages = getMessages(ChatMessageHelper.getSessionUser(message).mUserId);
        if(CollectionUtil.isEmpty(messages)) {
            return null;
        }

        for (ChatPostMessage m : messages) {
            if(m.equals(message)) {
                return m;
            }

        }

        return null;
    }


    /**
     * Linear search by deliveryId; a null messageId finds nothing.
     */
    @Nullable
    public ChatPostMessage findMessageByDeliveryId(String sessionId, String messageId) {
        List<ChatPostMessage> chatMessages = getMessages(sessionId);
        if(chatMessages != null){
            for(ChatPostMessage chatPostMessage: chatMessages){
                if(chatPostMessage.deliveryId.equals(messageId)){
                    return chatPostMessage;
                }
            }
        }

        return null;
    }

}
