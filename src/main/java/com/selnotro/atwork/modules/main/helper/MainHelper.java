package com.selnotro.atwork.modules.main.helper;

/**
 * Ids the main screen's tabs are known by.
 */
public class MainHelper {

    /** The tab of the app center, where new apps are marked. */
    public static final String TAB_ID_APP = "app";

    /** The group of the shortcuts, where new shortcuts are marked. */
    public static final String NOTICE_ID_SHORTCUT = "shortcut";

    public static String getAppNoticeId() {
        return TAB_ID_APP;
    }

    public static String getShortcutNoticeId() {
        return NOTICE_ID_SHORTCUT;
    }
}
