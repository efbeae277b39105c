/*
 * Posts a notification for a message only when SessionManager finds its session, looked up by the
 * message's recipient field; without a session nothing is shown. The application's base context is
 * used, so no activity is needed.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.manager.ChatNotificationManager;
import com.selnotro.atwork.modules.chat.cache.SessionManager;

/**
 * Shows the system notification of a message that arrived in a session.
 */
public class MessageNotifier {

    public static void notifyMessage(ChatPostMessage message) {
        Session session = SessionManager.getInstance().getSessionForMessage(message.to, message);
        if (null != session) {
            ChatNotificationManager.getInstance().notifyChatMessage(AtworkApplication.baseContext, message, session, false);
        }
    }
}
