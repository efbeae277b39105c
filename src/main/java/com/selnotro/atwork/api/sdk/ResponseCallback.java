package com.selnotro.atwork.api.sdk;

/**
 * A callback whose success carries the parsed data of type T.
 */
public interface ResponseCallback<T> extends ApiCallback {

    void onSuccess(T data);
}
