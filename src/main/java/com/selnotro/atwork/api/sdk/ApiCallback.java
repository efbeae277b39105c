package com.selnotro.atwork.api.sdk;

/**
 * Base of every api callback: the failure path. errorCode is the body status, the HTTP status or
 * the network status, as ResponseDispatcher picks it; errorMsg may be empty.
 */
public interface ApiCallback {

    void fail(int errorCode, String errorMsg);
}
