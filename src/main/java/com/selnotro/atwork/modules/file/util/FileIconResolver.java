/*
 * Maps a file type to a mipmap icon id, or first turns an extension into a type through FileData's
 * lookup.
 */
package com.selnotro.atwork.modules.file.util;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;

/**
 * The icon of a file by its type or extension.
 */
public class FileIconResolver {

    public static int getFileTypeIcon(String extension) {
        return getFileIcon(FileData.getFileTypeByExtension(extension));
    }

    public static int getFileIcon(FileData.FileType fileType) {
        // A null type and File_Unknown share the "others" icon.
        if (null == fileType) {
            return R.mipmap.icon_dropbox_others;
        }
        switch (fileType) {
            case File_Image:
            case File_Gif:
                return R.mipmap.icon_dropbox_image;
            case File_Audio:
                return R.mipmap.icon_dropbox_audio;
            case File_Video:
                return R.mipmap.icon_dropbox_video;
            case File_Archive:
                return R.mipmap.icon_dropbpx_achive;
            case File_Apk:
                return R.mipmap.icon_dropbox_app;
            case File_Unknown:
                return R.mipmap.icon_dropbox_others;
            // Every type not listed above falls back to the generic file icon; image and GIF share
            // one icon.
            default:
                return R.mipmap.icon_dropbox_file;
        }
    }
}
