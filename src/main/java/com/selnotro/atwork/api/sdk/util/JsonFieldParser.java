/*
 * Pulls single top-level fields out of a JSON object string with org.json, returning a default
 * instead of throwing.
 */
package com.selnotro.atwork.api.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldParser {

    public static String extractResult(String json) {
        String result = "";
        try {
            JSONObject object = new JSONObject(json);
            // optString returns "" for a missing field and the JSON text of a nested object.
            result = object.optString("result");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int extractStatus(String json) {

        try {
            JSONObject object = new JSONObject(json);
            // A missing or non-numeric status gives 0, while a body that cannot be parsed gives
            // -1, so the two cases stay distinguishable.
            return object.optInt("status");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static String extractMessage(String json) {
        String result = "";
        try {
            JSONObject object = new JSONObject(json);
            result = object.optString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
