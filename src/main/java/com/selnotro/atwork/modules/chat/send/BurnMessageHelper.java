package com.selnotro.atwork.modules.chat.send;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.chat.ChatMessageHelper;
import com.velbevan.db.service.dao.SessionDao;

import java.util.Collections;

import android.content.Context;

import com.velbevan.db.service.dao.UnreadMessageDao;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.cache.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Takes messages out of a session's unread count.
 */
public class BurnMessageHelper {

    /**
     * The sessions stored on this device, the latest message first.
     */
    public static List<Session> loadLocalSessions() {
        List<Session> sessions = new ArrayList<>();
        for (Session session : SessionDao.getInstance().queryAllSessions()) {
            if (null != session) {
                sessions.add(session);
            }
        }
        Collections.sort(sessions, (a, b) -> Long.compare(b.lastTimestamp, a.lastTimestamp));
        return sessions;
    }

    /**
     * An ack of the messages ackIds from the login user to the session's peer; ackType is the
     * ordinal of AckPostMessage.AckType (1: read).
     */
    public static com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage createAckMessage(Context context, Session session, List<String> ackIds, int ackType) {
        com.selnotro.atwork.infrastructure.shared.LoginUserInfo user = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance();
        com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType = com.selnotro.atwork.infrastructure.model.SessionType.Discussion == session.type
                ? com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Discussion : com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User;
        com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage ack = com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage.createReadAckPostMessage(ackIds,
                user.getLoginUserId(context), com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User, user.getLoginUserDomainId(context),
                session.identifier, toType, session.mDomainId, 0, null);
        ack.type = com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage.AckType.values()[ackType];
        return ack;
    }

    /** A burn message was burnt: its kept read acks go out, and the open chat redraws without it. */
    public static void notifyBurned(Context context) {
        List<String> sent = new ArrayList<>();
        for (com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage ack : com.selnotro.atwork.infrastructure.shared.AppSettings.getInstance().getAckMessages(context)) {
            com.selnotro.atwork.modules.chat.cache.PostMessageCache.getInstance().addAckMessage(ack);
            send(ack);
            sent.add(ack.deliveryId);
        }
        com.selnotro.atwork.infrastructure.shared.AppSettings.getInstance().removeAckMessages(context, sent);
        com.selnotro.atwork.modules.chat.helper.BurnReadHelper.checkBurnRead();
    }

    /**
     * Sends a post the chat made (a receipt, an ack, a notice) over the IM socket.
     */
    public static void send(PostTypeMessage message) {
        com.selnotro.atwork.services.ImSocketService.sendPost(message);
    }

    /**
     * The stored sessions, with the chats of the messages the server kept while the user was away
     * added to them.
     */
    public static List<Session> loadSessionsFromServer() {
        Context context = AtworkApplication.baseContext;
        OfflineMessageResult result = BingApi.fetchOfflineMessages(context, 0, 100);
        if (null != result && result.success && null != result.postTypeMessages) {
            for (PostTypeMessage message : result.postTypeMessages) {
                if (message instanceof ChatPostMessage) {
                    SessionManager.getInstance().getSessionForMessage(ChatMessageHelper.getSessionUser(message).mUserId, (ChatPostMessage) message);
                }
            }
        }
        return loadLocalSessions();
    }

    /**
     * The session's unread messages, less the given message ids, become its unread set; the
     * session is then saved.
     */
    public static void removeUnreadMessages(Context context, Session session, Set<String> msgIds) {
        List<String> unreadIds = new ArrayList<>(UnreadMessageDao.getInstance().getUnreadMsgIds(session.identifier));
        unreadIds.removeAll(msgIds);
        session.refreshUnreadMessages(unreadIds, true);
        SessionManager.getInstance().saveSession(session);
    }

    /**
     * Every session the user has, in no order.
     */
    public static List<Session> getAllSessions() {
        return new ArrayList<>(SessionManager.getInstance().getSessionSet());
    }

    /**
     * Adds the message to its session and sends it; callable from any thread.
     */
    public static void sendMessage(Session session, com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage message) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            SessionManager.getInstance().addMessageOnce(message, true);
            ChatMessageDispatcher.dispatch(session, message);
        });
    }
}
