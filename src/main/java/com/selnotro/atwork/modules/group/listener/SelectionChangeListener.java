package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.List;

/**
 * Told when items are picked or unpicked in a picker, so the lists showing them keep in step.
 */
public interface SelectionChangeListener {

    void onItemSelected(ShowListItem item);

    void onItemUnselected(ShowListItem item);

    void onItemsSelected(List<? extends ShowListItem> items);

    void onItemsUnselected(List<? extends ShowListItem> items);
}
