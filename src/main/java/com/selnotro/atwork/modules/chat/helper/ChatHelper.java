package com.selnotro.atwork.modules.chat.helper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;

/**
 * Tells the session list to reload, and shows session text.
 */
public class ChatHelper {

    public static final String ACTION_REFRESH_SESSION_LIST = "ACTION_REFRESH_SESSION_LIST";

    /**
     * Broadcasts that the sessions changed, so the session list reloads them.
     */
    public static void refreshSessions() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_REFRESH_SESSION_LIST));
    }

    /**
     * Shows a session's last message text.
     */
    public static void showContent(TextView textView, String content) {
        textView.setText(content);
    }
}
