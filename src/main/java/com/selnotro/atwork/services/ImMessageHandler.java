/*
 * Implements the IM socket's MessageHandler callbacks: ImSocketService.open passes a new instance
 * to SocketManager.receiveLoop, which calls one method per frame type. The only state is the
 * static sConnected flag, which onConnectAck sets and onError clears, so isConnected reports
 * whether the current socket has been acknowledged. Chat messages are stamped with sender, status
 * and read state before they are stored. Acks, events and notifications are routed by their type,
 * and the first matching branch wins. onError closes the loop by calling ImSocketService.connect
 * again, which logs in the endpoint and opens a new socket.
 */
package com.selnotro.atwork.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.im.sdk.MessageHandler;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ConnectAckTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.PongMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.CmdPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.SystemPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.HideEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.DiscussionNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UserFileDownloadNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.ContactNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.ChatNotificationManager;
import com.selnotro.atwork.manager.ContactNotifyHandler;
import com.selnotro.atwork.manager.DiscussionNotifyManager;
import com.selnotro.atwork.modules.chat.cache.MessageReceiptCache;
import com.selnotro.atwork.modules.voip.service.VoipMessageHandler;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.PostMessageCache;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.helper.HideEventHelper;
import com.selnotro.atwork.modules.chat.send.FileDownloadNotifier;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.SystemMessageDispatcher;

/**
 * The app's reader of the IM socket: each post the server sends is handed to the code that keeps
 * it (chat messages to their session and open chat, another's also to a notification, bing replies
 * to their bing and its open detail, acks to the
 * pending sends and read receipts, events and notifications to their handlers, voip posts to
 * VoipMessageHandler, bing posts to BingRoomManager). A broken connection is opened again.
 */
public class ImMessageHandler implements MessageHandler {

    private static final String TAG = "ImMessageHandler";

    /**
     * Volatile because it is written by the socket callbacks and read by isConnected from other
     * threads. Within this class only onConnectAck and onError change it.
     */
    private static volatile boolean sConnected;

    /** Whether the server acknowledged the connect of this socket. */
    public static boolean isConnected() {
        return sConnected;
    }

    /**
     * The handler holds no context of its own, so every framework and manager call here uses the
     * application's base context.
     */
    private Context context() {
        return AtworkApplication.baseContext;
    }

    @Override
    public void onConnectAck(ConnectAckTypeMessage socketMessage) {
        sConnected = true;
        LogUtil.e(TAG, "connected");
    }

    @Override
    public void onPong(PongMessage socketMessage) {
    }

    @Override
    public void onChatReceived(ChatPostMessage message) {
        // A message whose sender is the logged-in user, such as the user's own post echoed back,
        // becomes SENDER and fully read. Any other message becomes RECEIVER and unread.
        boolean mine = LoginUserInfo.getInstance().getLoginUserId(context()).equals(message.from);
        message.chatSendType = mine ? ChatSendType.SENDER : ChatSendType.RECEIVER;
        // A message that reached us through the server is marked as sent, whichever side wrote it.
        message.chatStatus = ChatStatus.Sended;
        message.read = mine ? ReadStatus.AbsolutelyRead : ReadStatus.Unread;
        // Bing replies stop here. They are saved to their bing and broadcast to an open bing
        // detail, and never reach the session list, the system dispatcher or a notification.
        if (message.isBingReplyType()) {
            BingRoomManager.getInstance().saveChatMessage(message, true);
            com.selnotro.atwork.modules.bing.fragment.BingDetailFragment.broadcastNewReply(java.util.Collections.singletonList(message));
            return;
        }
        SessionManager.getInstance().receiveMessage(message);
        SystemMessageDispatcher.dispatch(context(), message);
        // Only another user's message raises a notification. Its session is looked up by the
        // target user id that FileSizeFormatter.getTargetUser derives from the message.
        if (!mine) {
            ChatNotificationManager.getInstance().notifyChatMessage(context(), message,
                    SessionManager.getInstance().getSessionForMessage(com.selnotro.atwork.utils.FileSizeFormatter.getTargetUser(message).mUserId, message), false);
        }
    }

    @Override
    public void onChatAck(ChatPostMessage socketMessage) {
        // A chat ack confirms a single delivery id. It is wrapped in a one-item list so the same
        // pending-message path as a server ack can be used, with the server's delivery time.
        PostMessageCache.getInstance().onPendingMessagesSent(java.util.Collections.singletonList(socketMessage.deliveryId), socketMessage.deliveryTime);
        BurnReadHelper.refreshUi();
    }

    @Override
    public void onAck(AckPostMessage ack) {
        // The acked ids are not sorted by kind here. Every cache receives the full list: pending,
        // event, sending, ack and notify messages.
        if (AckPostMessage.AckType.SERVER == ack.type) {
            PostMessageCache.getInstance().onPendingMessagesSent(ack.ackIds, ack.deliveryTime);
            PostMessageCache.getInstance().onEventMessagesAck(ack.ackIds);
            PostMessageCache.getInstance().onSendingMessagesSent(ack.ackIds);
            PostMessageCache.getInstance().onAckMessagesReceived(ack.ackIds);
            PostMessageCache.getInstance().onNotifyMessagesAck(ack.ackIds);
            BurnReadHelper.refreshUi();
        } else if (AckPostMessage.AckType.READ == ack.type) {
            // Read receipts for bing messages go to BingRoomManager only. Chat receipts are marked
            // in the in-memory receipt cache and also saved through ReceiptBaseDao.
            if (ack.isFromBing()) {
                BingRoomManager.getInstance().onAckMessage(ack);
            } else {
                MessageReceiptCache.getInstance().markMessagesRead(ack);
                com.velbevan.db.service.dao.ReceiptBaseDao.getInstance().saveReceipts(com.selnotro.atwork.utils.FileSizeFormatter.createReceipts(ack));
                BurnReadHelper.refreshUi();
            }
        } else if (AckPostMessage.AckType.REMOVE == ack.type) {
            // REMOVE acks are handed to AppSettings with their ids. An ack of any other type
            // matches no branch and is dropped.
            AppSettings.getInstance().handleRemoveAck(context(), ack.ackIds);
            BurnReadHelper.refreshUi();
        }
    }

    @Override
    public void onEvent(EventPostMessage event) {
        // Only hide and undo events are handled. Any other event type is ignored.
        if (event instanceof HideEventMessage) {
            HideEventHelper.handleHideEvent((HideEventMessage) event);
        } else if (event instanceof UndoEventMessage) {
            UndoEventMessage undo = (UndoEventMessage) event;
            ChatAsyncStore.getInstance().handleUndo(undo);
            String sessionId = com.selnotro.atwork.utils.FileSizeFormatter.getTargetUser(undo).mUserId;
            // Without envelope ids the session list is left as is, but the undo is still stored,
            // broadcast and refreshed.
            if (null != undo.mEnvIds) {
                SessionManager.getInstance().onUndoMessages(sessionId, undo.mEnvIds);
            }
            // Open screens listening for BaseFragment.ACTION_UNDO_MSG_RECEIVED receive the undo
            // event itself as the extra.
            LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(BaseFragment.ACTION_UNDO_MSG_RECEIVED).putExtra(BaseFragment.DATA_UNDO_MESSAGE, undo));
            BurnReadHelper.refreshUi();
        }
    }

    @Override
    public void onNotify(NotifyPostMessage notify) {
        // Checked in this order with instanceof, so a notification is handled by the first type it
        // matches. Contact notifications are passed false as the flag, while every other handler
        // here is passed true.
        if (notify instanceof DiscussionNotifyMessage) {
            DiscussionNotifyManager.getInstance().onDiscussionNotify((DiscussionNotifyMessage) notify);
        } else if (notify instanceof UserFileDownloadNotifyMessage) {
            FileDownloadNotifier.handleDownloadSuccess((UserFileDownloadNotifyMessage) notify, true);
        } else if (notify instanceof com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage) {
            com.selnotro.atwork.manager.OrganizationManager.getInstance().handleOrgNotify((com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage) notify, true);
        } else if (notify instanceof com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage) {
            com.selnotro.atwork.manager.FriendListManager.getInstance().handleFriendNotify((com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage) notify, true);
        } else if (notify instanceof ContactNotifyMessage) {
            ContactNotifyHandler.handleContactNotify((ContactNotifyMessage) notify, false);
        } else if (notify instanceof com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeHandleNotifyMessage) {
            com.selnotro.atwork.modules.wallet.notify.RedEnvelopeNoticeHelper.sendGrabNotice(context(), (com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeHandleNotifyMessage) notify, true);
        } else if (notify instanceof com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeRollbackNotifyMessage) {
            com.selnotro.atwork.modules.wallet.notify.RedEnvelopeNoticeHelper.sendRollbackNotice(context(), (com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeRollbackNotifyMessage) notify, true);
        } else if (notify instanceof com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage) {
            BingRoomManager.getInstance().onBingNotify((com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage) notify, true);
        }
    }

    /**
     * Command and system posts are accepted and ignored.
     */
    @Override
    public void onCmd(CmdPostMessage socketMessage) {
    }

    @Override
    public void onSystem(SystemPostMessage socketMessage) {
    }

    @Override
    public void onVoip(VoipPostMessage socketMessage) {
        // Voip messages are handed to VoipMessageHandler on the main thread through a Handler on
        // the main looper, not on the thread that delivered the frame.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> VoipMessageHandler.getInstance().handleMessage(socketMessage));
    }

    @Override
    public void onBing(BingPostMessage socketMessage) {
        // Both flags are passed as true to BingRoomManager for a new bing post.
        BingRoomManager.getInstance().onNewBingPost(socketMessage, true, true);
    }

    @Override
    public void onError(boolean reconnect, String reason) {
        // Cleared first, so isConnected reports false until the next socket's connect ack, even
        // when no reconnect follows.
        sConnected = false;
        LogUtil.e(TAG, "im error: " + reason);
        // Reconnects only when the socket layer asks for it and a user is still logged in. After
        // logout the connection stays closed.
        if (reconnect && LoginUserInfo.getInstance().isLogin(context())) {
            ImSocketService.connect(context());
        }
    }
}
