package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.cache.SessionManager;

import java.util.List;

/**
 * Keeps the app sessions in the chat list named after their apps.
 */
public class ChatAppHelper {

    /**
     * The full app list after login: every app session takes its app's current name.
     */
    public static void cacheApps(List<App> apps) {
        updateApps(apps);
    }

    /**
     * Apps that were installed or changed: a session of one of them takes the app's name, and is
     * saved only when the name differs.
     */
    public static void updateApps(List<App> apps) {
        if (null == apps) {
            return;
        }
        boolean changed = false;
        for (App app : apps) {
            if (null == app) {
                continue;
            }
            Session session = SessionManager.getInstance().getSession(app.mAppId, null);
            if (null == session || StringUtils.isEmpty(app.mAppName) || app.mAppName.equals(session.name)) {
                continue;
            }
            session.name = app.mAppName;
            SessionManager.getInstance().saveSession(session);
            changed = true;
        }
        if (changed) {
            ChatHelper.refreshSessions();
        }
    }
}
