package com.selnotro.atwork.infrastructure.model.bing;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A contact found by a bing search, with how many of their bing messages there are.
 */
public class BingWithContactSearch {

    public ShowListItem item;

    public int mCount;
}
