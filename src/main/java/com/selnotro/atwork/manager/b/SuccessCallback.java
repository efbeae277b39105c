/*
 * Callback interface that receives a successful result of type T.
 */
package com.selnotro.atwork.manager.b;

public interface SuccessCallback<T> {
    void onSuccess(T data);
}
