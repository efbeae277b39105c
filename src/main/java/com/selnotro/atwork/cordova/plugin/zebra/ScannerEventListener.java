package com.selnotro.atwork.cordova.plugin.zebra;

import org.apache.cordova.CallbackContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a scanner event (a scanned code, a connection change) to the page that bound it.
 */
public class ScannerEventListener {

    private final CallbackContext callbackContext;

    public ScannerEventListener(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void onEvent(String event, String data) {
        Map<String, String> result = new HashMap<>();
        result.put("event", event);
        result.put("data", data);
        callbackContext.success(result);
    }
}
