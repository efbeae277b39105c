package com.selnotro.atwork.modules.search.model;

/**
 * What a tap on a result does: open it (DEFAULT), pick it for the caller (SELECT) or call the
 * user (VOIP).
 */
public enum SearchAction {
    DEFAULT,
    SELECT,
    VOIP
}
