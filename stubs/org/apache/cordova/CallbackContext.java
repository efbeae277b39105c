// Stands in for Apache Cordova's CallbackContext; success(Object), error(Object) (sent as JSON) and error() are the app's own additions.
package org.apache.cordova;

import com.google.gson.Gson;

import org.json.JSONObject;

public class CallbackContext {

    /** The host side that carries a result back to the page's callback. */
    public interface ResultSender {
        void sendResult(String callbackId, PluginResult result);
    }

    private final String callbackId;
    private final ResultSender sender;
    private boolean finished;

    public CallbackContext(String callbackId, ResultSender sender) {
        this.callbackId = callbackId;
        this.sender = sender;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Only the first result of a call reaches the page, as in Cordova. */
    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        sender.sendResult(callbackId, result);
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, (String) null));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(Object message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, new Gson().toJson(message)));
    }

    public void error() {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, (String) null));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(Object message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(message)));
    }
}
