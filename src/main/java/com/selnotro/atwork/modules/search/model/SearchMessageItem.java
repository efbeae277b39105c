/*
 * Wraps a found message as a ShowListItem for the search rows. Its id is msgId, its title, domain
 * and avatar come from the session, and its info is the message text. When there is no session,
 * those three session values are null.
 */
package com.selnotro.atwork.modules.search.model;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A message found by search: its session, its searchable text and its delivery id.
 */
public class SearchMessageItem implements ShowListItem {

    public Session session;

    public String content;

    public String msgId;

    @Override
    public String getId() {
        return msgId;
    }

    @Override
    public String getDomainId() {
        return null == session ? null : session.mDomainId;
    }

    @Override
    public String getTitle() {
        return null == session ? null : session.name;
    }

    @Override
    public String getParticipantTitle() {
        // Same value as getTitle, which is the session name.
        return getTitle();
    }

    @Override
    public String getAvatar() {
        return null == session ? null : session.url;
    }

    @Override
    public String getStatus() {
        return null;
    }

    /**
     * Does nothing, so a message row holds no checked state.
     */
    @Override
    public void select(boolean selected) {
    }

    @Override
    public String getInfo() {
        return content;
    }
}
