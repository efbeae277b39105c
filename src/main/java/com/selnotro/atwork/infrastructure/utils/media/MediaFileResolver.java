package com.selnotro.atwork.infrastructure.utils.media;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;

import java.io.File;

/**
 * Finds the file a media player reads for a media file of the app.
 */
public class MediaFileResolver {

    private static final Object sLock = new Object();

    private static MediaFileResolver sInstance;

    public static MediaFileResolver getInstance() {
        synchronized (sLock) {
            if (null == sInstance) {
                sInstance = new MediaFileResolver();
            }
            return sInstance;
        }
    }

    /**
     * The path to play the file at path from: the file itself, or with useCopy a copy of it in the
     * app's cache folder (the file itself when the copy cannot be made).
     */
    public String getPlayablePath(String path, boolean useCopy) {
        if (!useCopy) {
            return path;
        }
        File copy = new File(BaseApplication.baseContext.getCacheDir(), "play_" + new File(path).getName());
        if (FileBytesReader.copyFile(path, copy.getAbsolutePath())) {
            return copy.getAbsolutePath();
        }
        return path;
    }
}
