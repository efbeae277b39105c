package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.user.MessageOwner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.UserHandle;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.chat.ChatMessageHelper;

/**
 * Message helpers the chat code reaches under this name: the session a message belongs to, and
 * telling the open screens about a message added locally.
 */
public class FileSizeFormatter {

    public static final String ACTION_MESSAGE_ADDED = "ACTION_MESSAGE_ADDED";

    public static final String DATA_MESSAGE = "DATA_MESSAGE";

    /**
     * The other side of the chat the message belongs to (the peer user, the discussion or the
     * app), whose id is the session id.
     */
    public static UserHandle getTargetUser(PostTypeMessage message) {
        return ChatMessageHelper.getSessionUser(message);
    }

    /**
     * The user who sent the message.
     */
    public static UserHandle getSenderInfo(PostTypeMessage message) {
        return new UserHandle(message.from, message.mFromDomain);
    }

    /**
     * Tells the open screens that the message has been added to its session.
     */
    public static void notifyMessageAdded(ChatPostMessage message) {
        Intent intent = new Intent(ACTION_MESSAGE_ADDED);
        intent.putExtra(DATA_MESSAGE, message);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /**
     * A message fetched from the server: with notify it is announced like a message added
     * locally; without, it is only stored by the caller.
     */
    public static void notifyMessageFetched(Context context, ChatPostMessage message, boolean notify) {
        if (notify) {
            notifyMessageAdded(message);
        }
    }

    /** Whether the login user sent the message. */
    public static boolean isMyMessage(PostTypeMessage message) {
        return null != message.from && message.from.equals(com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext));
    }

    /**
     * Sends a post the chat dispatched over the IM socket.
     */
    public static void sendPost(PostTypeMessage message) {
        com.selnotro.atwork.services.ImSocketService.sendPost(message);
    }

    /**
     * Whose session an event (undo, hide) belongs to.
     */
    public static MessageOwner getMessageOwner(PostTypeMessage message) {
        UserHandle user = getTargetUser(message);
        return new MessageOwner(user.mUserId, user.mDomainId);
    }

    /**
     * A READ ack of the login user (from another device): the acked messages are read here too,
     * in the bing's store or, outside bings, as the chat session's unread.
     */
    public static void handleAckRead(com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage ack) {
        if (ack.isFromBing()) {
            for (String msgId : ack.ackIds) {
                com.velbevan.db.service.dao.BingMessageDao.getInstance().updateReadStatus(msgId, com.selnotro.atwork.infrastructure.newmessage.ReadStatus.AbsolutelyRead);
            }
        } else {
            com.selnotro.atwork.modules.chat.cache.SessionManager.getInstance().markRead(ack.to);
        }
    }

    /** One receipt per acked message: read by the ack's sender, in the bing (or chat) it names. */
    public static java.util.List<com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage> createReceipts(com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage ack) {
        java.util.List<com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage> receipts = new java.util.ArrayList<>();
        for (String msgId : ack.ackIds) {
            com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage receipt = new com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage();
            receipt.msgId = msgId;
            receipt.receiveFrom = ack.from;
            receipt.sessionIdentifier = ack.isFromBing() ? ack.bingFrom : ack.to;
            receipt.timestamp = ack.deliveryTime;
            receipts.add(receipt);
        }
        return receipts;
    }

    /** A size in bytes as people read it: "512 B", "1.5 KB", "2.0 MB", "1.2 GB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
    }
}
