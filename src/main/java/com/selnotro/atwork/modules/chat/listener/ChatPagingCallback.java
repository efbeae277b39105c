/*
 * Asks the host to load the page before or after the messages currently shown.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatPagingCallback {

    void onLoadPreviousPage();

    void onLoadNextPage();
}
