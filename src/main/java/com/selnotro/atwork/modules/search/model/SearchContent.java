package com.selnotro.atwork.modules.search.model;

/**
 * A kind of content the search screen looks through, one result page each.
 */
public enum SearchContent {

    SEARCH_ALL,

    SEARCH_USER,

    SEARCH_DISCUSSION,

    SEARCH_DEVICE,

    SEARCH_APP,

    SEARCH_MESSAGES,

    SEARCH_BING
}
