/*
 * Wraps the Cordova callback of one status check. A success result goes back unchanged, and a
 * failure's code and message are packed into an ErrorResult for the error callback.
 */
package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.cordova.plugin.model.ErrorResult;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingHandler;

import org.apache.cordova.CallbackContext;

/**
 * Hands the lock's answer on to the page that asked.
 */
public class CheckStatusHandler implements DelingHandler {

    /**
     * The callback that came with the page's request; both outcomes reply through it.
     */
    private final CallbackContext callbackContext;

    public CheckStatusHandler(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void onSuccess(Object result) {
        callbackContext.success(result);
    }

    @Override
    public void onFail(int code, String message) {
        callbackContext.error(new ErrorResult(code, message));
    }
}
