/*
 * Wraps the Cordova callback of one read-records request. The records or other success result go
 * back as they are, and a failure's code and message become an ErrorResult for the page.
 */
package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.cordova.plugin.model.ErrorResult;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingListener;

import org.apache.cordova.CallbackContext;

/**
 * Hands the lock's answer on to the page that asked.
 */
public class ReadRecordsListener implements DelingListener {

    /**
     * The callback the page gave when asking for records; both outcomes reply through it.
     */
    private final CallbackContext callbackContext;

    public ReadRecordsListener(CallbackContext callbackContext) {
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
