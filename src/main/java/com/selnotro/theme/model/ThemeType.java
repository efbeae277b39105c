package com.selnotro.theme.model;

/**
 * Where an org's theme comes from.
 */
public enum ThemeType {
    /** The theme colour set for the org on the server. */
    SYSTEM
}
