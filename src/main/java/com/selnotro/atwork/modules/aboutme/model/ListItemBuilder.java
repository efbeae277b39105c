/*
 * Holds one function row of the "me" tab and builds it by chaining: create() gives an empty row,
 * and each setter stores its field and returns the same object, as in
 * create().setType(ListItemType.ABOUT).setTitle(t).
 */
package com.selnotro.atwork.modules.aboutme.model;

/**
 * A function row of the "me" tab: its kind, title, optional subtitle and icon.
 */
public class ListItemBuilder extends AboutMeItem {

    public String title;

    public String subtitle;

    /**
     * A resource id; it stays 0 when setIcon is never called.
     */
    public int icon;

    public static ListItemBuilder create() {
        return new ListItemBuilder();
    }

    public ListItemBuilder setType(ListItemType type) {
        this.type = type;
        return this;
    }

    public ListItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ListItemBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public ListItemBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }
}
