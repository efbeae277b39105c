package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;

/**
 * Hands a message that reached the app (received, or made here as a tip) to the open chat of its
 * session (FileSizeFormatter.ACTION_MESSAGE_ADDED) and has the session list reload.
 */
public class SystemMessageDispatcher {

    public static void dispatch(Context context, ChatPostMessage message) {
        FileSizeFormatter.notifyMessageAdded(message);
        ChatHelper.refreshSessions();
    }
}
