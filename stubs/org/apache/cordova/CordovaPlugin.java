// Stands in for Apache Cordova's CordovaPlugin: the base of the app's plug-ins, bound to its host by PluginManager.
package org.apache.cordova;

import org.json.JSONException;

public class CordovaPlugin {

    protected CordovaInterface cordova;

    public final void privateInitialize(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    /**
     * Returns false when the action is not handled, which the host reports to the page as an invalid action.
     */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
