package com.selnotro.atwork.api.sdk.net;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * Outcome of one HTTP call, in three layers:
 * <ul>
 *     <li>network: statusCode is the HTTP status, or {@link #NET_ERROR} when no response arrived
 *     (no connection, timeout, bad URL);</li>
 *     <li>HTTP: result is the body text (the error body for a non-2xx answer), status and error
 *     are the body's "status" and "message" when it has them;</li>
 *     <li>request: resultResponse is the body parsed by the api method, set only on network
 *     success.</li>
 * </ul>
 */
public class ApiResponse {

    /**
     * statusCode of a call that got no HTTP response at all.
     */
    public static final int NET_ERROR = -1;

    /**
     * HTTP status code, or NET_ERROR.
     */
    public int statusCode = NET_ERROR;

    /**
     * The body as text; null when nothing was read.
     */
    public String result;

    /**
     * The body's "status" (0 for a successful call). A body without one gives 0 on a 2xx answer
     * and the HTTP status otherwise; a call without response gives NET_ERROR.
     */
    public int status = NET_ERROR;

    /**
     * The body's "message", else the HTTP or network error text.
     */
    public String error;

    /**
     * The parsed body, set by the api method through setResultResponse.
     */
    public BasicResponseJSON resultResponse;

    /**
     * The server answered with a 2xx status.
     */
    public boolean isNetSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Same as isNetSuccess: the call reached the server and got a 2xx answer.
     */
    public boolean isSuccess() {
        return isNetSuccess();
    }

    /**
     * No HTTP response arrived.
     */
    public boolean isNetError() {
        return NET_ERROR == statusCode;
    }

    /**
     * The server answered, but not with a 2xx status.
     */
    public boolean isHttpError() {
        return !isNetError() && !isNetSuccess();
    }

    /**
     * A 2xx answer whose body was parsed and carries status 0.
     */
    public boolean isRequestSuccess() {
        return isNetSuccess() && null != resultResponse && 0 == resultResponse.status;
    }

    /** Marks the call as answered with 200 and status 0, for an outcome decided on this device. */
    public ApiResponse markNetSuccess() {
        statusCode = 200;
        status = 0;
        return this;
    }

    public void setResultResponse(BasicResponseJSON resultResponse) {
        this.resultResponse = resultResponse;
    }
}
