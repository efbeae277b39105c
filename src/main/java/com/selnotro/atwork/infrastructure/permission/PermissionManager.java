package com.selnotro.atwork.infrastructure.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the callbacks of runtime permission requests that are still waiting for the user's
 * answer, by request code. A screen that goes away clears them, so no answer reaches it later.
 */
public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();

    private final Map<Integer, Object> pendingCallbacks = new HashMap<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * Forgets every request still waiting for an answer.
     */
    public synchronized void clear() {
        pendingCallbacks.clear();
    }
}
