package com.selnotro.atwork.modules.chat.cache;

import com.selnotro.atwork.infrastructure.support.AppConfig2;
import android.content.Context;
import android.support.annotation.Nullable;

import com.velbevan.cache.ChatMessageCache;
import com.velbevan.db.service.dao.ChatMessageDao;
import com.velbevan.db.service.dao.SessionDao;
import com.velbevan.executor.ExecutorProvider2;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.utils.SessionContentUtil;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions shown in the chat list, held in memory and written through SessionDao. The loader
 * fills the memory with setSessions; the rest of the app reads and changes sessions here.
 */
public class SessionManager {

    private static final SessionManager sInstance = new SessionManager();

    /**
     * Index of the sessions by identifier. A session added straight to getSessionSet() is not
     * indexed until it is saved.
     */
    public final Map<String, Session> sessionsByIdentifier = new ConcurrentHashMap<>();

    private final Set<Session> sessionSet = Collections.newSetFromMap(new ConcurrentHashMap<Session, Boolean>());

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return sInstance;
    }

    public Set<Session> getSessionSet() {
        return sessionSet;
    }

    /**
     * Replaces the sessions in memory with the loaded list.
     */
    public void setSessions(List<Session> sessions) {
        sessionSet.clear();
        sessionsByIdentifier.clear();
        if (null == sessions) {
            return;
        }
        for (Session session : sessions) {
            putInMemory(session);
        }
    }

    /**
     * The session in memory with this identifier, or null. With a domain id, a session of another
     * domain does not match.
     */
    @Nullable
    public Session getSession(String identifier, @Nullable String domainId) {
        if (StringUtils.isEmpty(identifier)) {
            return null;
        }
        Session session = sessionsByIdentifier.get(identifier);
        if (null == session) {
            for (Session item : sessionSet) {
                if (null != item && identifier.equals(item.identifier)) {
                    session = item;
                    break;
                }
            }
        }
        if (null != session && !StringUtils.isEmpty(domainId) && !StringUtils.isEmpty(session.mDomainId)
                && !domainId.equalsIgnoreCase(session.mDomainId)) {
            return null;
        }
        return session;
    }

    /**
     * Returns the session of the builder's identifier, creating and saving it when there is none.
     */
    public Session getOrCreateSession(SessionBuilder builder) {
        Session session = getSession(builder.mIdentifier, null);
        if (null != session) {
            return session;
        }

        session = new Session();
        session.identifier = builder.mIdentifier;
        session.type = builder.mType;
        session.name = builder.mName;
        session.mDomainId = builder.mDomainId;
        session.orgId = builder.mOrgId;
        session.lastTimestamp = DateUtils.getCurrentTime();
        saveSession(session);
        return session;
    }

    /**
     * Marks every message of the session read and saves it.
     */
    public void clearSessionUnread(Context context, Session session) {
        if (null == session) {
            return;
        }
        session.refreshUnreadMessages(new ArrayList<>(), true);
        saveSession(session);
    }

    /** Sessions read in memory whose write waits for flushPendingReads (with the session cache on). */
    private final Set<Session> pendingReads = Collections.newSetFromMap(new ConcurrentHashMap<Session, Boolean>());

    /** The session's messages were read (on another device): no unread left. */
    public void markRead(String identifier) {
        Session session = getSession(identifier, null);
        if (null == session) {
            return;
        }
        session.refreshUnreadMessages(new ArrayList<>(), true);
        if (AppConfig2.SESSION_CACHE_ENABLED) {
            pendingReads.add(session);
        } else {
            saveSession(session);
        }
    }

    /** Writes the sessions read since the last flush in one go. */
    public void flushPendingReads() {
        List<Session> sessions = new ArrayList<>(pendingReads);
        pendingReads.removeAll(sessions);
        if (!sessions.isEmpty()) {
            ExecutorProvider2.getExecutor().execute(() -> {
                for (Session session : sessions) {
                    SessionDao.getInstance().updateSession(session);
                }
            });
            ChatHelper.refreshSessions();
        }
    }

    /**
     * Puts the session in memory and writes it to the database in the background.
     */
    public void saveSession(final Session session) {
        if (null == session) {
            return;
        }
        putInMemory(session);
        ExecutorProvider2.getExecutor().execute(() -> SessionDao.getInstance().updateSession(session));
    }

    private void putInMemory(Session session) {
        if (null == session || StringUtils.isEmpty(session.identifier)) {
            return;
        }
        Session former = sessionsByIdentifier.put(session.identifier, session);
        if (null != former && former != session) {
            sessionSet.remove(former);
        }
        sessionSet.add(session);
    }

    @Nullable
    private Session removeFromMemory(String identifier) {
        if (StringUtils.isEmpty(identifier)) {
            return null;
        }
        Session session = sessionsByIdentifier.remove(identifier);
        List<Session> matched = new ArrayList<>();
        for (Session item : sessionSet) {
            if (null != item && identifier.equals(item.identifier)) {
                matched.add(item);
            }
        }
        sessionSet.removeAll(matched);
        if (null == session && !matched.isEmpty()) {
            session = matched.get(0);
        }
        return session;
    }

    /**
     * Removes the session from memory and from the database on the calling thread.
     */
    public void removeSession(String identifier) {
        Session session = removeFromMemory(identifier);
        if (null != session) {
            SessionDao.getInstance().removeSession(session);
        }
        ChatHelper.refreshSessions();
    }

    /**
     * Removes the session from memory now and from the database in the background.
     */
    public void removeSessionAsync(String identifier) {
        final Session session = removeFromMemory(identifier);
        ChatHelper.refreshSessions();
        if (null == session) {
            return;
        }
        ExecutorProvider2.getExecutor().execute(() -> SessionDao.getInstance().removeSession(session));
    }

    /**
     * Removes the session in the background; clearMessages also drops its chat messages.
     */
    public void removeSessionInBackground(final String identifier, final boolean clearMessages) {
        ExecutorProvider2.getExecutor().execute(() -> {
            Session session = removeFromMemory(identifier);
            if (null != session) {
                SessionDao.getInstance().removeSession(session);
            }
            if (clearMessages) {
                ChatMessageCache.getInstance().removeUserMessages(identifier);
                SessionDao.getInstance().clearSession(identifier, true);
            }
            ChatHelper.refreshSessions();
        });
    }

    /**
     * Sets the top value of the session and saves it.
     */
    public void setTop(Session session, int top) {
        session.top = top;
        saveSession(session);
        ChatHelper.refreshSessions();
    }

    /**
     * Sets the top value of the session with this identifier, if one exists.
     */
    public void setTopByIdentifier(String identifier, int top) {
        Session session = getSession(identifier, null);
        if (null == session) {
            return;
        }
        setTop(session, top);
    }

    /**
     * The org notice session takes the time of the notice and a line naming the applicant and
     * the org.
     */
    public void updateSessionByNotify(Session session, OrgNotifyMessage notifyMessage) {
        session.lastMessageText = AtworkApplication.getResourceString(R.string.org_apply_notice_content, notifyMessage.mAddresser.mName, notifyMessage.mOrgName);
        session.lastTimestamp = notifyMessage.deliveryTime;
        saveSession(session);
        ChatHelper.refreshSessions();
    }

    /**
     * The friend notice session takes the time of the notice and a line naming the user asking.
     */
    public void updateNotice(Session session, FriendNotifyMessage notifyMessage) {
        session.lastMessageText = AtworkApplication.getResourceString(R.string.friend_apply_notice_content, notifyMessage.mAddresser.mName);
        session.messageText = session.lastMessageText;
        session.lastTimestamp = notifyMessage.deliveryTime;
        saveSession(session);
        ChatHelper.refreshSessions();
    }

    /**
     * The session a message belongs to, with the given identifier; a user session is made for it
     * when there is none yet.
     */
    public Session getSessionForMessage(String identifier, ChatPostMessage message) {
        Session session = getSession(identifier, null);
        if (null != session) {
            return session;
        }
        SessionBuilder builder = SessionBuilder.newBuilder()
                .setType(SessionType.User)
                .setIdentifier(identifier)
                .setDomainId(FileSizeFormatter.getTargetUser(message).mDomainId);
        session = getOrCreateSession(builder);
        session.lastMessageText = contentOf(session, message);
        session.lastTimestamp = message.deliveryTime;
        saveSession(session);
        return session;
    }

    /**
     * Adds a message to its session once: a message already cached is not added again; the session
     * is made when there is none yet. With saveToDb the message is written to the database too.
     * The open chat of its session is told (FileSizeFormatter.ACTION_MESSAGE_ADDED) and shows it.
     */
    public void addMessageOnce(ChatPostMessage message, boolean saveToDb) {
        String sessionId = FileSizeFormatter.getTargetUser(message).mUserId;
        if (ChatMessageCache.getInstance().isMessageCached(sessionId, message)) {
            return;
        }
        ChatMessageCache.getInstance().addMessage(message);
        if (saveToDb) {
            final List<ChatPostMessage> messages = CollectionUtil.wrapAsList(message);
            ExecutorProvider2.getExecutor().execute(() -> ChatMessageDao.getInstance().batchInsertMessages(messages));
        }

        Session session = getSession(sessionId, null);
        if (null == session) {
            SessionType type = ParticipantType.Discussion == message.mToType ? SessionType.Discussion : SessionType.User;
            SessionBuilder builder = SessionBuilder.newBuilder().setType(type).setIdentifier(sessionId)
                    .setDomainId(FileSizeFormatter.getTargetUser(message).mDomainId)
                    .setName(SessionType.Discussion == type ? message.mConversationName : nameOfUserChat(sessionId, message));
            session = getOrCreateSession(builder);
        }
        session.lastMessageText = contentOf(session, message);
        session.lastTimestamp = message.deliveryTime;
        saveSession(session);
        ChatHelper.refreshSessions();
        FileSizeFormatter.notifyMessageAdded(message);
    }

    /** A user's chat is named after the other party: the sender, or for the login user's own message the peer's record. */
    private static String nameOfUserChat(String peerId, ChatPostMessage message) {
        if (!LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext).equals(message.from)) {
            return message.mMyName;
        }
        com.selnotro.atwork.infrastructure.model.user.User peer = com.velbevan.cache.UserCache.getInstance().getUser(peerId);
        return null == peer ? null : peer.getShowName();
    }

    /**
     * Stores fetched history messages of one chat: into the message cache, and into the database
     * in the background.
     */
    public void addMessages(String ownerId, ParticipantType participantType, final List<ChatPostMessage> messages) {
        if (CollectionUtil.isEmpty(messages)) {
            return;
        }
        ChatMessageCache.getInstance().addMessages(ownerId, messages);
        final List<ChatPostMessage> toSave = new ArrayList<>(messages);
        ExecutorProvider2.getExecutor().execute(() -> ChatMessageDao.getInstance().batchInsertMessages(toSave));
    }

    /**
     * Messages withdrawn or hidden from a session: the session's last message text is refreshed
     * from the remaining cached messages.
     */
    public void onUndoMessages(String sessionId, List<String> deliveryIds) {
        Session session = getSession(sessionId, null);
        if (null == session) {
            return;
        }
        List<ChatPostMessage> remaining = ChatMessageCache.getInstance().getRecentMessages(sessionId, 1);
        if (CollectionUtil.isEmpty(remaining)) {
            session.lastMessageText = "";
        } else {
            session.lastMessageText = contentOf(session, remaining.get(0));
        }
        saveSession(session);
        ChatHelper.refreshSessions();
    }

    /**
     * Turns do-not-disturb on for the session of this identifier, if there is one.
     */
    public void addMuted(String identifier) {
        setMuted(identifier, true);
    }

    /**
     * Turns do-not-disturb off for the session of this identifier, if there is one.
     */
    public void removeMuted(String identifier) {
        setMuted(identifier, false);
    }

    private void setMuted(String identifier, boolean muted) {
        Session session = getSession(identifier, null);
        if (null == session || session.muted == muted) {
            return;
        }
        session.muted = muted;
        saveSession(session);
    }

    /**
     * Whether the media of this message of the session is still being uploaded or downloaded.
     */
    public boolean hasMediaId(String sessionId, String deliveryId) {
        return MediaCenterNetManager.isUploading(deliveryId) || MediaCenterNetManager.isDownloading(deliveryId);
    }

    /** The line a session shows for its latest message: a system tip's or bing's words, else the message's own line (a text's words, a notice's tip, a kind in the app's words). */
    private static String contentOf(Session session, ChatPostMessage message) {
        String content;
        if (message instanceof SystemChatMessage) {
            content = ((SystemChatMessage) message).content;
        } else if (message instanceof BingTextMessage) {
            content = ((BingTextMessage) message).mContent;
        } else {
            content = message.getSessionShowTitle();
        }
        return SessionContentUtil.formatContent(session, content);
    }

    private final Set<String> notSentIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * The message of this delivery id could not be sent: its chat shows it failed until a resend.
     */
    public void markNotSent(String deliveryId) {
        notSentIds.add(deliveryId);
        ChatHelper.refreshSessions();
    }

    public boolean isNotSent(String deliveryId) {
        return notSentIds.contains(deliveryId);
    }

    /**
     * The media of this message of the session is no longer being transferred.
     */
    public void removeMediaId(String sessionId, String deliveryId) {
        MediaCenterNetManager.removeUploadTask(deliveryId);
        notSentIds.remove(deliveryId);
    }

    /**
     * A message of the session was withdrawn: the session shows the withdrawal as its last line.
     */
    public void updateUndoSession(Session session, UndoEventMessage undoEventMessage) {
        if (null == undoEventMessage.mEnvIds) {
            return;
        }
        onUndoMessages(session.identifier, undoEventMessage.mEnvIds);
    }

    /**
     * The discussion's session takes its new name and avatar.
     */
    public void onDiscussionUpdated(@Nullable Discussion discussion) {
        if (null == discussion) {
            return;
        }
        Session session = getSession(discussion.mDiscussionId, null);
        if (null == session) {
            return;
        }
        session.name = discussion.mName;
        saveSession(session);
        ChatHelper.refreshSessions();
    }

    public void updateSessionName(String identifier, String name) {
        Session session = getSession(identifier, null);
        if (null == session) {
            return;
        }
        session.name = name;
        saveSession(session);
        ChatHelper.refreshSessions();
    }

    /**
     * A message that reached the app (received from the IM server): kept in its chat's cache and
     * database, and its session, made when there is none, shows it as the latest with one more
     * unread when it is not the user's own.
     */
    public void receiveMessage(ChatPostMessage message) {
        addMessageOnce(message, true);
        Session session = getSession(FileSizeFormatter.getTargetUser(message).mUserId, null);
        String me = LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);
        if (null != session && !me.equals(message.from) && ReadStatus.Unread == message.read) {
            session.refreshUnreadMessages(CollectionUtil.wrapAsList(message.deliveryId), false);
            saveSession(session);
        }
    }
}
