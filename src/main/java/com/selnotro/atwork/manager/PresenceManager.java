/*
 * Keeps each user's online flag in a shared concurrent map that setOnline writes and isOnline
 * reads; a user never reported, or a null id, counts as offline.
 */
package com.selnotro.atwork.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps whether each user is online, as last learnt from the server.
 */
public class PresenceManager {

    private static final PresenceManager sInstance = new PresenceManager();

    private final Map<String, Boolean> onlineByUserId = new ConcurrentHashMap<>();

    public static PresenceManager getInstance() {
        return sInstance;
    }

    public void setOnline(String userId, boolean online) {
        // ConcurrentHashMap rejects null keys, so a null id is dropped here instead of throwing.
        if (null == userId) {
            return;
        }
        onlineByUserId.put(userId, online);
    }

    public boolean isOnline(String userId) {
        Boolean online = null == userId ? null : onlineByUserId.get(userId);
        return null != online && online;
    }
}
