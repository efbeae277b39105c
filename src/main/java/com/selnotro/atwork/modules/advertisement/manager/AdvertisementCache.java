/*
 * Keeps ads in memory in one process-wide instance, as a concurrent map from key to ad list, so
 * several threads may read and clear it at once.
 */
package com.selnotro.atwork.modules.advertisement.manager;

import com.selnotro.atwork.infrastructure.model.advertisement.Advertisement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ads in memory, per org and kind.
 */
public class AdvertisementCache {

    public static final AdvertisementCache instance = new AdvertisementCache();

    private final Map<String, List<Advertisement>> mAdvertisements = new ConcurrentHashMap<>();

    /**
     * The private constructor leaves instance as the only object.
     */
    private AdvertisementCache() {
    }

    public void clear() {
        mAdvertisements.clear();
    }
}
