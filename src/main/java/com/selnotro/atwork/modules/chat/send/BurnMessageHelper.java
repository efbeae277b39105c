package com.selnotro.atwork.modules.chat.send;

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
     * The session's unread messages, less the given message ids, become its unread set; the
     * session is then saved.
     */
    public static void removeMessages(Context context, Session session, Set<String> msgIds) {
        List<String> unreadIds = new ArrayList<>(UnreadMessageDao.getInstance().getUnreadMsgIds(session.identifier));
        unreadIds.removeAll(msgIds);
        session.refreshUnreadMessages(unreadIds, true);
        SessionManager.getInstance().saveSession(session);
    }
}
