package com.selnotro.atwork.infrastructure.model.bing;

/**
 * What a reply leaves on its bing for the login user: nothing (own reply), an unread mark, or an @ mark.
 */
public enum BingRoomReplyNotice {
    NOTHING, UNREAD, AT
}
