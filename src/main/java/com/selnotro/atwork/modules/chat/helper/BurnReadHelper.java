package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevan.executor.ExecutorProvider2;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;

/**
 * Keeps the chat screens in step with changes to a session and its messages.
 */
public class BurnReadHelper {

    public static final String ACTION_SESSION_CHANGED = "ACTION_SESSION_CHANGED";

    public static final String ACTION_VOICE_PLAY_END = "ACTION_VOICE_PLAY_END";

    /**
     * Broadcasts the identifier of the changed session to the open chat screens, then reloads the
     * session list.
     */
    public static void notifySessionChanged(Context context, Session session) {
        Intent intent = new Intent(ACTION_SESSION_CHANGED);
        intent.putExtra("DATA_SESSION_IDENTIFIER", session.identifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ChatHelper.refreshSessions();
    }

    /**
     * Drops the messages of a discussion the user has left, on the calling thread.
     */
    public static void clearDiscussionData(Context context, String discussionId) {
        ChatAsyncStore.getInstance().clearSession(discussionId, true);
    }

    /**
     * Drops the messages of a cleared chat, in the background.
     */
    public static void clearMessagesInBackground(Context context, final String identifier) {
        ExecutorProvider2.getExecutor().execute(() -> ChatAsyncStore.getInstance().clearSession(identifier, true));
    }

    /**
     * A voice message finished playing: the open chat may now burn it if it is a burn message.
     */
    public static void onVoicePlayEnd() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_VOICE_PLAY_END));
    }

    public static final String ACTION_REFRESH_CHAT_UI = "ACTION_REFRESH_CHAT_UI";

    /**
     * The open chat redraws its messages (a send status, a progress or a file status changed).
     */
    public static void refreshUi() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_REFRESH_CHAT_UI));
    }

    /**
     * The open chat redraws, leaving out the burn messages whose time ran out.
     */
    public static void checkBurnRead() {
        refreshUi();
    }

    /**
     * A burn message was opened: it expires readTime seconds from now, and is saved so.
     */
    public static void markRead(ChatPostMessage message) {
        if (0 == message.mBurnExpiredTime) {
            message.mBurnExpiredTime = System.currentTimeMillis() + message.getReadTime() * 1000L;
        }
        message.read = ReadStatus.AbsolutelyRead;
        ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, message);
        refreshUi();
    }

    /** Burn messages that may not be destroyed yet (an emergency message waiting for its confirm). */
    private static final java.util.Set<String> sBurnLocks = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    public static void lockBurn(String deliveryId) {
        sBurnLocks.add(deliveryId);
    }

    public static boolean isBurnLocked(String deliveryId) {
        return sBurnLocks.contains(deliveryId);
    }

    public static void resetBurnLock(String deliveryId) {
        sBurnLocks.remove(deliveryId);
    }

    /** The session list reloads. */
    public static void notifyRefreshSessions() {
        ChatHelper.refreshSessions();
    }

    /** The user's chat session takes the user's name as it is now. */
    public static void refreshUserSessions(Context context, com.selnotro.atwork.infrastructure.model.user.User user) {
        com.selnotro.atwork.modules.chat.cache.SessionManager.getInstance().updateSessionName(user.mUserId, user.getShowName());
    }

    /** The open chat destroys the burn messages that may go now. */
    public static void tryBurnMessages() {
        checkBurnRead();
    }
}
