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

    /**
     * Whether the item is picked; items that can't be picked say no.
     */
    default boolean isSelect() {
        return false;
    }

    /**
     * A second line shown under the title in lists (a job, an intro); null for none.
     */
    default String getInfo() {
        return null;
    }

    /**
     * The title spelt in pinyin, for searching; null when the item does not know it.
     */
    default String getTitlePinyin() {
        return null;
    }
}
