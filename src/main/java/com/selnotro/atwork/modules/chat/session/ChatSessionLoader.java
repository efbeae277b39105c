/*
 * Supplies the session list to a loader on a background thread. It copies SessionManager's
 * in-memory sessions first. Only when there are none does it load from the server or local storage
 * and seed SessionManager with the result.
 */
package com.selnotro.atwork.modules.chat.session;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatSessionLoader extends AsyncTaskLoader<List<Session>> {

    public ChatSessionLoader(Context context) {
        super(context);
    }

    @Override
    public List<Session> loadInBackground() {
        return loadSessions();
    }

    public List<Session> loadSessions() {
        List<Session> list = new ArrayList<>();
        // The sessions are copied into a new list, so callers get a list that is separate from
        // SessionManager's set.
        list.addAll(SessionManager.getInstance().getSessionSet());
        if (list.size() == 0) {
            // The server is used only when the preload, P2P and remote-session domain settings are
            // all on. If any one is off, sessions come from local storage.
            if (DomainSettingsManager.getInstance().isSessionPreloadEnabled() && DomainSettingsManager.getInstance().isP2pEnabled() && DomainSettingsManager.getInstance().isRemoteSessionEnabled()) {
                list = BurnMessageHelper.loadSessionsFromServer();
            } else {
                list = BurnMessageHelper.loadLocalSessions();
            }
            // The loaded list is passed to SessionManager.setSessions whichever source supplied
            // it, even an empty one.
            SessionManager.getInstance().setSessions(list);
        }
        return list;
    }
}
