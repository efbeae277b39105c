package com.selnotro.atwork.cordova.plugin.model;

/**
 * An error code with its message, as a plug-in result.
 */
public class CordovaErrorResult extends ErrorResult {

    public CordovaErrorResult(int code, String message) {
        super(code, message);
    }
}
