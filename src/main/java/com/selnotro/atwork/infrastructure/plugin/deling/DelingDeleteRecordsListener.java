package com.selnotro.atwork.infrastructure.plugin.deling;

/**
 * Gets the lock's answer: a result on success, else a code and a message.
 */
public interface DelingDeleteRecordsListener {

    void onSuccess(Object result);

    void onFail(int code, String message);
}
