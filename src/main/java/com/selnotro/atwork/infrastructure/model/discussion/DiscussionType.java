package com.selnotro.atwork.infrastructure.model.discussion;

/**
 * 群类型: made by users, or by the system (an organisation's own groups).
 */
public enum DiscussionType {
    USER, SYSTEM
}
