package com.selnotro.atwork.api.sdk;

/**
 * A callback whose success carries no data.
 */
public interface ApiSuccessCallback extends ApiCallback {

    void onSuccess();
}
