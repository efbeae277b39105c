package com.selnotro.atwork.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velbevan.db.service.dao.DropboxConfigStore;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;

/**
 * Reads the cloud-disk settings kept locally for a source (a discussion, an org or a user).
 */
public class DropboxManager {

    private static DropboxManager sInstance = new DropboxManager();

    private DropboxManager() {
    }

    public static DropboxManager getInstance() {
        return sInstance;
    }

    /**
     * The stored config of the source, or a default config when none is stored, so callers can
     * read its flags directly.
     */
    @NonNull
    public DropboxConfig getDropboxConfig(Context context, String sourceId) {
        DropboxConfig config = DropboxConfigStore.getInstance().getDropboxConfig(sourceId);
        if (config == null) {
            config = new DropboxConfig();
        }
        return config;
    }
}
