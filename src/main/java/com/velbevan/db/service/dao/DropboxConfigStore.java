package com.velbevan.db.service.dao;

import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud-disk settings (read-only flag, last refresh) kept for each source while the app runs.
 */
public class DropboxConfigStore {

    private static final DropboxConfigStore sInstance = new DropboxConfigStore();

    private final Map<String, DropboxConfig> mConfigs = new ConcurrentHashMap<>();

    public static DropboxConfigStore getInstance() {
        return sInstance;
    }

    /**
     * The config kept for the source, or null when none is kept.
     */
    public DropboxConfig getDropboxConfig(String sourceId) {
        return null == sourceId ? null : mConfigs.get(sourceId);
    }
}
