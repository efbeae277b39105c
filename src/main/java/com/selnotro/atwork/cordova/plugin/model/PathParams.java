/*
 * Holds a path string, exposed read-only through getPath.
 */
package com.selnotro.atwork.cordova.plugin.model;

public final class PathParams {

    private String path;

    public final String getPath() {
        return path;
    }
}
