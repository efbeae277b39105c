package com.selnotro.atwork.infrastructure.model;

/**
 * 可在列表中展示的联系人/群组/应用: users, employees, discussions and apps all show through it.
 */
public interface ShowListItem {

    String getId();

    String getDomainId();

    String getTitle();

    /**
     * The name shown for this item as a member of a discussion.
     */
    String getParticipantTitle();

    String getAvatar();

    String getStatus();

    /**
     * Marks the item as picked, or not, in a picker list.
     */
    void select(boolean selected);
}
