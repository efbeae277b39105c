/*
 * Holds chat messages, grouped by a delivery id, until an acknowledgement naming that id arrives,
 * then marks them absolutely read and persists them. putMessages stores a copy of each batch.
 * markMessagesRead walks the ack's ids, updates and saves every message stored under each id, and
 * drops that entry. markBingRoomsRead sets the read status on cached Bing rooms and marks them all
 * read in the Bing store. One shared instance is reached through getInstance, and both maps keep
 * insertion order.
 */
package com.selnotro.atwork.modules.chat.cache;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.chat.async.BingAsyncStore;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageReceiptCache {


    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MessageReceiptCache sInstance = new MessageReceiptCache();

    private MessageReceiptCache() {

    }

    public static MessageReceiptCache getInstance() {
        return sInstance;
    }

    private Map<String, List<ChatPostMessage>> pendingMessages = new LinkedHashMap<>();

    private Map<String, BingRoom> pendingBingRooms = new LinkedHashMap<>();


    /**
     * Copying means later changes to the caller's list do not change what gets marked read. A
     * second put with the same id replaces the earlier batch.
     */
    public void putMessages(String deliveryId, List<ChatPostMessage> messages) {
        List<ChatPostMessage> copiedList = new ArrayList<>();
        copiedList.addAll(messages);

        pendingMessages.put(deliveryId, copiedList);
    }

    public void markMessagesRead(AckPostMessage ack) {
        for (String ackId : ack.ackIds) {
            List<ChatPostMessage> messages = pendingMessages.get(ackId);
            // Ids with no stored batch, or an empty one, are skipped and their entries are left
            // untouched.
            if (CollectionUtil.isEmpty(messages)) {
                continue;
            }

            for (ChatPostMessage message : messages) {
                message.read = ReadStatus.AbsolutelyRead;

                // Messages addressed to a Bing are saved through the Bing store; all others go to
                // the chat store.
                if (ParticipantType.Bing == message.mToType) {
                    BingAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, message);

                } else {
                    ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, message);
                }
            }
            // Removing the entry after saving means a later ack with the same id finds no stored
            // batch to save again.
            pendingMessages.remove(ackId);
        }
    }

    public void markBingRoomsRead(AckPostMessage ack) {
        for (String ackId : ack.ackIds) {
            BingRoom bingRoom = pendingBingRooms.get(ackId);
            if (null != bingRoom) {
                bingRoom.mReadStatus = ReadStatus.AbsolutelyRead;

                // The status is set on the cached room object, and all messages for its Bing id
                // are also marked read in the Bing store.
                BingAsyncStore.getInstance().markAllRead(bingRoom.mBingId);
            }
        }

        pendingBingRooms.remove(ack.deliveryId);

    }
}
