package com.selnotro.atwork.api.sdk.message.model;

import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of fetched messages, converted, with the raw response for error handling.
 */
public class OfflineMessageResult {

    public boolean success;

    /**
     * Messages the server sent, counted before conversion.
     */
    public int offlineCount;

    public List<PostTypeMessage> postTypeMessages = new java.util.ArrayList<>();

    /**
     * Identities of the senders in the page, by id; null when the server sent none.
     */
    public Map<String, String> identifyMap;

    public ApiResponse response;

    /** The read state the server gives for messages of the page, by delivery id (e.g. "READ"). */
    public Map<String, String> readStatuses = new HashMap<>();

    /** The last message of the page, or null when it is empty. */
    public PostTypeMessage getLastMessage() {
        return null == postTypeMessages || postTypeMessages.isEmpty() ? null : postTypeMessages.get(postTypeMessages.size() - 1);
    }
}
