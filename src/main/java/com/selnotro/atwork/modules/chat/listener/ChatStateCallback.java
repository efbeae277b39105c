/*
 * A pair of hooks marking the start and stop of a chat screen's state.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatStateCallback {

    void onStateStart();

    void onStateStop();
}
