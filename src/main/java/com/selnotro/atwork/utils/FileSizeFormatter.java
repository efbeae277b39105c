package com.selnotro.atwork.utils;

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
    public static void processMessage(ChatPostMessage message) {
        Intent intent = new Intent(ACTION_MESSAGE_ADDED);
        intent.putExtra(DATA_MESSAGE, message);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /**
     * A message fetched from the server: with notify it is announced like a message added
     * locally; without, it is only stored by the caller.
     */
    public static void formatFileSize(Context context, ChatPostMessage message, boolean notify) {
        if (notify) {
            processMessage(message);
        }
    }
}
