/*
 * Single callback through which the chat view asks for a refresh.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatRefreshCallback {

    void onRefresh();
}
