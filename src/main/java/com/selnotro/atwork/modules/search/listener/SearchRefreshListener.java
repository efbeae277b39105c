/*
 * Callback a listener implements to be told to refresh search.
 */
package com.selnotro.atwork.modules.search.listener;

public interface SearchRefreshListener {
    void onSearchRefresh();
}
