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
