package com.selnotro.atwork.modules.file.manager;

import android.os.Handler;

import com.velbevan.db.service.dao.RecentFileDao;
import com.velbevan.executor.ExecutorProvider;

/**
 * Loads the data of the file picker off the main thread.
 */
public class FileSelectDataManager {

    private static final FileSelectDataManager sInstance = new FileSelectDataManager();

    public static FileSelectDataManager getInstance() {
        return sInstance;
    }

    /** Sends the recent files (List of FileData, newest first) to the handler as message 4240. */
    public void loadRecentFiles(Handler handler) {
        ExecutorProvider.getDefaultExecutor().execute(() -> handler.obtainMessage(4240, RecentFileDao.getInstance().getRecentFiles()).sendToTarget());
    }
}
