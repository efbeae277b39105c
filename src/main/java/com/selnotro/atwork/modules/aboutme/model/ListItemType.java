package com.selnotro.atwork.modules.aboutme.model;

/**
 * The kinds of rows on the "me" tab.
 */
public enum ListItemType {
    WALLET, CIRCLE, MAIL, MAIL_SETTING, CALENDAR, CONTACT, DROPBOX, SHORTCUT, VPN_OPEN, VPN_SETTING, SETTING, ABOUT
}
