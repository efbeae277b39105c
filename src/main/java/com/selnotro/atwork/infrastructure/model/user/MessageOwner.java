package com.selnotro.atwork.infrastructure.model.user;

/**
 * Whose session a message belongs to: the peer of a one-to-one chat, or the discussion.
 */
public class MessageOwner {

    public String mUserId;

    public String mDomainId;

    public MessageOwner(String userId, String domainId) {
        mUserId = userId;
        mDomainId = domainId;
    }
}
