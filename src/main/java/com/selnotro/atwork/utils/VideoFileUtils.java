package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.FileUtils;

import java.io.File;

/**
 * Recorded micro videos: by name in the video folder, as name.mp4.
 */
public class VideoFileUtils {

    public static String getVideoFilePath(Context context, String name) {
        return FileUtils.getInstance().getVideoDirPath(context) + name + ".mp4";
    }

    public static File getVideoFile(Context context, String name) {
        return new File(getVideoFilePath(context, name));
    }
}
