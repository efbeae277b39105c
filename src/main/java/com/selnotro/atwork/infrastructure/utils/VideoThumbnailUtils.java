package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

/**
 * The cover picture of a recorded micro video: name.jpg beside name.mp4 in the video folder.
 */
public class VideoThumbnailUtils {

    public static String getThumbnailPath(Context context, String name) {
        return FileUtils.getInstance().getVideoDirPath(context) + name + ".jpg";
    }
}
