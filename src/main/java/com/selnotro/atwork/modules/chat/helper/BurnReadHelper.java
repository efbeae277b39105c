package com.selnotro.atwork.modules.chat.helper;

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
    public static void clearBurnReadMessages(Context context, final String identifier) {
        ExecutorProvider2.getExecutor().execute(() -> ChatAsyncStore.getInstance().clearSession(identifier, true));
    }

    /**
     * A voice message finished playing: the open chat may now burn it if it is a burn message.
     */
    public static void onVoicePlayEnd() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_VOICE_PLAY_END));
    }
}
