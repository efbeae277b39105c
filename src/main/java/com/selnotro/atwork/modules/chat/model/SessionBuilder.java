package com.selnotro.atwork.modules.chat.model;

import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * What a new session is made of. SessionManager.getOrCreateSession builds the session from it when
 * none exists for the identifier.
 */
public class SessionBuilder {

    public SessionType mType;
    public String mName;
    public String mIdentifier;
    public String mDomainId;
    public String mOrgId;
    public String mAvatar;

    public static SessionBuilder newBuilder() {
        return new SessionBuilder();
    }

    /**
     * A discussion session: identified by the discussion id, named after the discussion.
     */
    public static SessionBuilder create(SessionType type, Discussion discussion) {
        return newBuilder()
                .setType(type)
                .setIdentifier(discussion.mDiscussionId)
                .setName(discussion.mName)
                .setDomainId(discussion.mDomainId)
                .setOrgId(discussion.mOrgId);
    }

    /**
     * A session with a user or an app: identified by its id, named by its title.
     */
    public static SessionBuilder create(SessionType type, com.selnotro.atwork.infrastructure.model.ShowListItem item) {
        return newBuilder()
                .setType(type)
                .setIdentifier(item.getId())
                .setName(item.getTitle())
                .setDomainId(item.getDomainId())
                .setAvatar(item.getAvatar());
    }

    public SessionBuilder setAvatar(String avatar) {
        mAvatar = avatar;
        return this;
    }

    public SessionBuilder setType(SessionType type) {
        mType = type;
        return this;
    }

    public SessionBuilder setName(String name) {
        mName = name;
        return this;
    }

    public SessionBuilder setIdentifier(String identifier) {
        mIdentifier = identifier;
        return this;
    }

    public SessionBuilder setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public SessionBuilder setOrgId(String orgId) {
        mOrgId = orgId;
        return this;
    }
}
