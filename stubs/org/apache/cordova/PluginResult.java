// Stands in for Apache Cordova's PluginResult: a status and the message that goes back to the page.
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

    public enum Status { NO_RESULT, OK, INVALID_ACTION, JSON_EXCEPTION, ERROR }

    private final Status status;
    private final String message;

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, null == message ? null : message.toString());
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
