package com.selnotro.atwork.modules.main.model;

/**
 * An item of the main screen's bottom pop menu: its icon, its title and the action a tap on it
 * asks for.
 */
public class MainFabBottomPopItem {

    public int mIconResId;

    public String mTitle;

    public MainFabBottomAction mAction;

    public MainFabBottomPopItem(int iconResId, String title, MainFabBottomAction action) {
        this.mIconResId = iconResId;
        this.mTitle = title;
        this.mAction = action;
    }

    /**
     * What an item of the bottom pop menu does.
     */
    public enum MainFabBottomAction {
    }
}
