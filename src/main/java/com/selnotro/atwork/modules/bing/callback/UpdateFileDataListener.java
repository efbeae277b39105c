package com.selnotro.atwork.modules.bing.callback;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;

/**
 * Told when a shown file's transfer state changes, so its owner can store it.
 */
public interface UpdateFileDataListener {

    void onFileStatusChanged(FileStatusInfo fileStatusInfo);

    /** A transfer was stopped by the user; stored like any other change. */
    default void stopUpdate(FileStatusInfo fileStatusInfo) {
        onFileStatusChanged(fileStatusInfo);
    }
}
