package com.selnotro.atwork.modules.common.model;

import java.util.List;

/**
 * An app whose notices (unread numbers, dots) show on tabs of the main screen.
 */
public interface AppNoticeSource {

    String getAppId();

    /** The tabs that show this app's notices. */
    List<String> getTabIds();
}
