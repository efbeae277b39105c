/*
 * Result holder whose result starts as FAIL; ofData sets only data, so results it builds stay
 * FAIL.
 */
package com.selnotro.atwork.cordova.plugin.model;

public class PluginResult2 {

    private String result = "FAIL";
    private String data;

    public static PluginResult2 ofData(String data) {
        PluginResult2 pluginResult = new PluginResult2();
        pluginResult.data = data;
        return pluginResult;
    }

}
