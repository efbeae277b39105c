package com.selnotro.atwork.modules.aboutme.model;

/**
 * A row of the "me" tab.
 */
public class AboutMeItem {

    public ListItemType type;
}
