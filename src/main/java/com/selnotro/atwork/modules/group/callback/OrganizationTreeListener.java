package com.selnotro.atwork.modules.group.callback;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A contact of the organization tree changed its select state (read from the item itself).
 */
public interface OrganizationTreeListener {

    void onSelectionChanged(ShowListItem item);
}
