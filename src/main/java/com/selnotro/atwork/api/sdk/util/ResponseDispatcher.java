/*
 * Converts a failed ApiResponse into one fail call on an ApiCallback, choosing the code and
 * message by the kind of failure.
 */
package com.selnotro.atwork.api.sdk.util;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;

public class ResponseDispatcher {
    public static void dispatchError(ApiResponse response, ApiCallback callback) {
        // A null response or callback makes this a no-op.
        if (null == response || null == callback) {
            return;
        }

        // HTTP errors report response.status and error, network errors report statusCode with an
        // empty message, and otherwise the parsed body's status and message are used. When no body
        // was parsed, -3 is reported with an empty message.
        if (response.isHttpError()) {
            callback.fail(response.status, response.error);
        } else if (response.isNetError()) {
            callback.fail(response.statusCode, "");
        } else {
            BasicResponseJSON detail = response.resultResponse;
            if (null != detail) {
                callback.fail(detail.status, detail.message);
            } else {
                callback.fail(-3, "");
            }
        }
    }
}
