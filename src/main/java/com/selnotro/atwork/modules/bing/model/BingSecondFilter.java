package com.selnotro.atwork.modules.bing.model;

/**
 * The second filter of the bing list: all, those the user sent, those the user received.
 */
public enum BingSecondFilter {
    ALL, SEND, RECEIVE
}
