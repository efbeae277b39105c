package com.selnotro.atwork.modules.aboutme.model;

import com.selnotro.atwork.infrastructure.model.app.AppListItem;

/**
 * A shortcut app on the "me" tab; the first app of its group shows the group's gap above it.
 */
public class ShortcutItem extends AboutMeItem {

    public AppListItem appListItem;

    public boolean showGroupTitle = true;

    public ShortcutItem() {
        type = ListItemType.SHORTCUT;
    }
}
