/*
 * Tracks outgoing messages from hand-off until the server confirms their delivery ids, then
 * finishes each message according to its kind. Chat messages wait in either a pending or a sending
 * map, while event, ack and notify messages each have their own map; every map is keyed by
 * delivery id. Each confirmation method takes a list of confirmed ids, looks each one up, applies
 * the side effects for that kind, and removes the entry. Confirmed pending messages are saved to
 * the chat store and confirmed sending ones to the Bing store. forEachMessage lets callers visit
 * every chat message that is still unconfirmed.
 */
package com.selnotro.atwork.modules.chat.cache;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.repository.MessageRepository;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.user.MessageOwner;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.fragment.BingFragmentHelper;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.async.BingAsyncStore;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostMessageCache {

    /**
     * A single shared instance, built eagerly when the class loads.
     */
    private static PostMessageCache sInstance = new PostMessageCache();

    private PostMessageCache() {

    }

    public static PostMessageCache getInstance() {
        return sInstance;
    }

    /**
     * Each map is wrapped with Collections.synchronizedMap, so individual puts, gets and removes
     * from different threads are serialized. Iterating still needs the map's own lock, which
     * dispatchMessages takes.
     */
    private Map<String, ChatPostMessage> pendingMessages = Collections.synchronizedMap(new LinkedHashMap<String, ChatPostMessage>());

    /**
     * Messages confirmed from this map are also registered with BingRoomManager and are saved to
     * the Bing store rather than the chat store.
     */
    private Map<String, ChatPostMessage> sendingMessages = Collections.synchronizedMap(new LinkedHashMap<String, ChatPostMessage>());

    private Map<String, EventPostMessage> eventMessages = Collections.synchronizedMap(new LinkedHashMap<String, EventPostMessage>());

    private Map<String, AckPostMessage> ackMessages = Collections.synchronizedMap(new LinkedHashMap<String, AckPostMessage>());

    private Map<String, NotifyPostMessage> notifyMessages = Collections.synchronizedMap(new LinkedHashMap<String, NotifyPostMessage>());

    /**
     * A later message with the same delivery id replaces the earlier value but keeps the earlier
     * insertion position.
     */
    public void addPendingMessage(ChatPostMessage message) {
        pendingMessages.put(message.deliveryId, message);
    }

    public void addSendingMessage(ChatPostMessage message) {
        sendingMessages.put(message.deliveryId, message);

    }

    /**
     * Event, ack and notify messages are kept in separate maps, so each confirmation method only
     * sees its own kind.
     */
    public void addEventMessage(EventPostMessage message) {
        eventMessages.put(message.deliveryId, message);
    }

    public void addAckMessage(AckPostMessage ackPostMessage) {
        ackMessages.put(ackPostMessage.deliveryId, ackPostMessage);
    }

    public void addNotifyMessage(NotifyPostMessage notifyPostMessage) {
        notifyMessages.put(notifyPostMessage.deliveryId, notifyPostMessage);
    }

    /**
     * Ids missing from the sending map are skipped.
     */
    public void onSendingMessagesSent(List<String> deliveryIds) {
        List<ChatPostMessage> postMessages = new ArrayList<>();

        for (String deliveryId: deliveryIds) {
            if (!sendingMessages.containsKey(deliveryId)) {
                continue;
            }

            ChatPostMessage chatPostMessage = sendingMessages.get(deliveryId);
            // The status is changed on the cached object itself, so any other code holding the
            // same reference also sees Sended.
            chatPostMessage.setChatStatus(ChatStatus.Sended);
            if (chatPostMessage instanceof FileTransferChatMessage) {
                ((FileTransferChatMessage) chatPostMessage).fileStatus = FileStatus.SENDED;
            }

            postMessages.add(chatPostMessage);

            // Records the delivery id under the recipient in BingRoomManager's unread tracking
            // before the entry is dropped.
            BingRoomManager.getInstance().addUnreadMessageId(chatPostMessage.to, chatPostMessage.deliveryId);

            sendingMessages.remove(deliveryId);
        }

        //刷新回复数
        BingBroadcastSender.sendReplyRefresh();

        //刷新聊天列表
        BingBroadcastSender.sendAdapterRefresh();

        // The two broadcasts and this save run even when no id matched, in which case an empty
        // list is passed to saveMessages.
        BingAsyncStore.getInstance().saveMessages(postMessages);
    }

    /**
     * time is written as the delivery time of each confirmed message. Red envelope messages also
     * have their transaction's request time recorded and are announced together in one success
     * broadcast after the loop.
     */
    public void onPendingMessagesSent(List<String> deliveryIds, long time) {
        List<ChatPostMessage> postMessages = new ArrayList<>();
        List<String> redEnvelopeDeliveryIds = new ArrayList<>();
        for (String deliveryId: deliveryIds) {
            if (!pendingMessages.containsKey(deliveryId)) {
                continue;
            }

            ChatPostMessage chatPostMessage = pendingMessages.get(deliveryId);
            // For example, with ids [a, b] where a is a red envelope and b is text, both become
            // Sended and get the delivery time, but only a lands in redEnvelopeDeliveryIds.
            if (chatPostMessage instanceof RedEnvelopeChatMessage) {
                RedEnvelopeChatMessage redEnvelopeChatMessage = (RedEnvelopeChatMessage) chatPostMessage;

                WalletRequestHelper.getInstance().recordRequestTime(redEnvelopeChatMessage.mTransactionId);
                redEnvelopeDeliveryIds.add(chatPostMessage.deliveryId);
            }

            chatPostMessage.setChatStatus(ChatStatus.Sended);

            // The delivery time goes straight to MessageRepository, while the status and file
            // status are set on the object and persisted by the batch save below.
            MessageRepository.getInstance().updateDeliveryTime(chatPostMessage.deliveryId, time);

            if (chatPostMessage instanceof FileTransferChatMessage) {
                ((FileTransferChatMessage) chatPostMessage).fileStatus = FileStatus.SENDED;
            }

            postMessages.add(chatPostMessage);

            pendingMessages.remove(deliveryId);
        }

        // Skipped when no red envelope was confirmed, so no broadcast with an empty id list is
        // sent.
        if (!CollectionUtil.isEmpty(redEnvelopeDeliveryIds)) {
            RedEnvelopeHelper.sendSuccessBroadcast(redEnvelopeDeliveryIds);
        }


        // Confirmed messages are saved to the chat store in one batch.
        ChatAsyncStore.getInstance().saveMessages(postMessages);
    }

    /**
     * Bing undo events update BingRoomManager and refresh the Bing list and detail screens. Plain
     * undo events update the message cache, the chat store and the owner's session, then send a
     * local broadcast. Any other event type is only removed from the map.
     */
    public void onEventMessagesAck(List<String> deliveryIds) {
        for (String deliveryId: deliveryIds) {
            if (!eventMessages.containsKey(deliveryId)) {
                continue;
            }

            EventPostMessage eventPostMessage = eventMessages.get(deliveryId);
            // The Bing check comes first, so a Bing undo never takes the plain undo path, even if
            // it would also match UndoEventMessage.
            if (eventPostMessage instanceof BingUndoEventMessage) {
                BingUndoEventMessage bingUndoEventMessage = (BingUndoEventMessage) eventPostMessage;
                BingRoomManager.getInstance().onBingUndo(bingUndoEventMessage);

                BingFragmentHelper.refreshBingList();
                com.selnotro.atwork.modules.bing.fragment.BingDetailFragment.broadcastUndoSuccess();

            } else if (eventPostMessage instanceof UndoEventMessage) {
                UndoEventMessage undoEventMessage = (UndoEventMessage) eventPostMessage;

                MessageCache.getInstance().onUndo(undoEventMessage);

                ChatAsyncStore.getInstance().handleUndo(undoEventMessage);

                MessageOwner messageOwner = FileSizeFormatter.getMessageOwner(undoEventMessage);

                // The session is looked up by the owner's user id. When none exists, only the
                // session update is skipped and the broadcast still goes out.
                Session session = SessionManager.getInstance().getSession(messageOwner.mUserId, null);
                if (null != session) {
                    SessionManager.getInstance().updateUndoSession(session, undoEventMessage);
                }

                Intent undoMessageSendSuccessBroadcast = new Intent("UNDO_MESSAGE_SEND_SUCCESSFULLY");
                LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(undoMessageSendSuccessBroadcast);

            }

            eventMessages.remove(deliveryId);
        }
    }

    public void onAckMessagesReceived(List<String> deliveryIds) {
        for (String deliveryId: deliveryIds) {
                if (!ackMessages.containsKey(deliveryId)) {
                    continue;
                }

                AckPostMessage ackPostMessage = ackMessages.get(deliveryId);

                // Only REMOVE acks trigger extra work, and handleRemoveAck receives the whole
                // confirmed id list rather than the single id.
                if (AckPostMessage.AckType.REMOVE.equals(ackPostMessage.type)) {
                    AppSettings.getInstance().handleRemoveAck(AtworkApplication.baseContext, deliveryIds);
                }

                ackMessages.remove(deliveryId);
            }
    }

    /**
     * Notify messages need no follow-up, so each confirmed id is simply removed.
     */
    public void onNotifyMessagesAck(List<String> deliveryIds) {
            for (String deliveryId: deliveryIds) {
                if (!notifyMessages.containsKey(deliveryId)) {
                    continue;
                }

                notifyMessages.remove(deliveryId);
            }
    }

    //utils
    public void forEachMessage(MessageConsumer<PostTypeMessage> messageConsumer) {
        dispatchMessages(pendingMessages, messageConsumer);
        dispatchMessages(sendingMessages, messageConsumer);
    }

    private void dispatchMessages(Map<String, ? extends PostTypeMessage> map, MessageConsumer<PostTypeMessage> messageConsumer) {
        Set<? extends Map.Entry<String, ? extends PostTypeMessage>> set = map.entrySet();
        // Iterating the entry set of a synchronizedMap requires holding the map's lock, or a
        // concurrent put or remove could throw ConcurrentModificationException. Because the
        // consumer runs while that lock is held, other threads touching the same map wait until
        // iteration ends.
        synchronized (map) {
            for(Map.Entry<String, ? extends PostTypeMessage> entry: set) {
                messageConsumer.accept(entry.getValue());
            }
        }
    }

    /**
     * 消息迭代器
     */
    public interface MessageConsumer<T> {
        /**
         * Called once for each unconfirmed message, while the lock of the map holding it is held.
         */
        void accept(T t);
    }
}
