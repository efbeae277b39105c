package com.selnotro.atwork.modules.bing.model;

/**
 * Whether the common contact list only shows its people or lets the user pick among them.
 */
public enum ContactCommonListViewMode {
    SHOW, SELECT
}
