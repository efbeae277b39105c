package com.selnotro.theme.model;

/**
 * The look the app is shown in; screens that colour their views redraw when it changes.
 */
public class Theme {
}
