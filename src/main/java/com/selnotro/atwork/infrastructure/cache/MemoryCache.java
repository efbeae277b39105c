package com.selnotro.atwork.infrastructure.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory key/value cache for short-lived data of the screens; it is cleared
 * whenever a screen that fills it goes away.
 */
public class MemoryCache {

    private static final MemoryCache instance = new MemoryCache();

    private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    public static MemoryCache getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) cache.get(key);
    }

    public void clear() {
        cache.clear();
    }
}
