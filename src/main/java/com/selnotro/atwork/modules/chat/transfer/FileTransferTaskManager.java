/*
 * Keeps one shared record of transfers: delivery ids of file messages being downloaded, grouped by
 * session id, and key ids of files being uploaded. Downloads are guarded by the instance's lock,
 * uploads by a synchronized set.
 */
package com.selnotro.atwork.modules.chat.transfer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The file messages of each chat being downloaded, and the files being uploaded.
 */
public class FileTransferTaskManager {

    private static final FileTransferTaskManager sInstance = new FileTransferTaskManager();

    /**
     * Session id to the delivery ids downloading in it; a plain HashMap, so it is touched only
     * inside the synchronized methods.
     */
    private final Map<String, Set<String>> downloading = new HashMap<>();

    private final Set<String> uploading = Collections.synchronizedSet(new HashSet<>());

    public static FileTransferTaskManager getInstance() {
        return sInstance;
    }

    /**
     * The session's set is created on first use; adding an id that is already there changes
     * nothing.
     */
    public synchronized void addDownloadingTask(String sessionId, String deliveryId) {
        Set<String> ids = downloading.get(sessionId);
        if (null == ids) {
            ids = new HashSet<>();
            downloading.put(sessionId, ids);
        }
        ids.add(deliveryId);
    }

    /**
     * An unknown session or id is ignored.
     */
    public synchronized void removeDownloadingTask(String sessionId, String deliveryId) {
        Set<String> ids = downloading.get(sessionId);
        if (null != ids) {
            ids.remove(deliveryId);
        }
    }

    public void removeUploadingTask(String keyId) {
        uploading.remove(keyId);
    }
}
