/*
 * Hands an outgoing post message to local caches and to sending, then settles its chat status ten
 * seconds later. dispatch saves file transfers and may start a discussion upload, queues the
 * message in PostMessageCache by kind, schedules the status check and then sends through
 * FileSizeFormatter.sendPost. The upload callbacks call dispatch once their media is on the
 * server. The delayed check works on the same message object that the UI and ChatAsyncStore read.
 */
package com.selnotro.atwork.modules.chat.send;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.manager.DiscussionUploadManager;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.PostMessageCache;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.helper.FileTransferHelper;
import com.selnotro.atwork.utils.FileSizeFormatter;

public class ChatMessageDispatcher {
    public static void dispatch(@Nullable Session session, PostTypeMessage message) {
        if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage fileMessage = (FileTransferChatMessage) message;
            FileTransferHelper.saveFileTransferMessage(fileMessage);
            // The discussion upload starts only when the client flag is on and the session type is
            // Discussion. It is handed the same message object, with false as its last argument.
            if(AppConfig2.discussionFileUploadEnabled && SessionType.Discussion.equals(session.type)) {
                DiscussionUploadManager.getInstance().uploadFile(AtworkApplication.baseContext, session, fileMessage, false);
            }
        }
        // Chat posts join the pending queue and event posts the event queue. Any other kind is not
        // cached but still gets the status check and the send below.
        if (message instanceof ChatPostMessage) {
            PostMessageCache.getInstance().addPendingMessage((ChatPostMessage) message);
        } else if (message instanceof EventPostMessage) {
            PostMessageCache.getInstance().addEventMessage((EventPostMessage) message);
        }

        // The check is scheduled before the send call, so the ten-second window begins just before
        // the message goes out.
        scheduleSendStatus(message);
        BurnReadHelper.checkBurnRead();
        FileSizeFormatter.sendPost(message);
    }

    public static void scheduleSendStatus(PostTypeMessage message) {
        // A Handler built with no arguments binds to the calling thread's Looper, so this must be
        // called from a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            // After 10 × 1000 ms, a message still Sending triggers an ACTION_IM_RECONNECT local
            // broadcast. Otherwise a chat post that is not undone becomes Sended. The UI refresh
            // and the store of chat posts run in both cases, saving whatever status the message
            // now has.
            if (ChatStatus.Sending.equals(message.chatStatus)) {
                LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("ACTION_IM_RECONNECT"));
            } else if (message instanceof ChatPostMessage && !((ChatPostMessage) message).isUndo()) {
                message.chatStatus = ChatStatus.Sended;
            }

            BurnReadHelper.refreshUi();

            if(message instanceof ChatPostMessage) {
                ChatAsyncStore.getInstance().saveMessage((ChatPostMessage) message);
            }
        }, 10 * 1000);
    }
}
