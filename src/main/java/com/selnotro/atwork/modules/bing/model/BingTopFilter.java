package com.selnotro.atwork.modules.bing.model;

/**
 * The first filter of the bing list: all bings, new (unread) ones, starred ones.
 */
public enum BingTopFilter {
    ALL, NEW, STAR
}
