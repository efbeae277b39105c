package com.selnotro.atwork.infrastructure.beeworks;

/**
 * A tab of the main screen as the BeeWorks config describes it.
 */
public class BeeWorksTab {

    /**
     * The tab's id, e.g. "IM", "Contact", "App" or "Me".
     */
    public String id;

    /**
     * The configured title; empty to use the app's own title for the id.
     */
    public String name;

    /**
     * The address of the configured tab icon; empty when the app's own icon is used.
     */
    public String icon = "";

    public BeeWorksTab(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
