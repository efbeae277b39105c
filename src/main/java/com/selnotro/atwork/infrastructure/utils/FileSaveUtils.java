package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.file.FileBytesReader;

import java.io.File;

/**
 * Saves a file (a video ...) into the user's saved-media folder, where the gallery finds it.
 */
public class FileSaveUtils {

    /**
     * Saves the data, or else a copy of the file at sourcePath, under a new name keeping the
     * source's extension. Returns the saved path, or "" when writing failed.
     */
    public static String saveToGallery(Context context, byte[] data, String sourcePath) {
        String dir = FileUtils.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(context));
        String name = null == sourcePath ? "" : new File(sourcePath).getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String savePath = dir + "/" + System.currentTimeMillis() + extension;
        boolean saved = null != data ? FileBytesReader.writeBytes(savePath, data) : FileBytesReader.copyFile(sourcePath, savePath);
        if (!saved) {
            return "";
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
        return savePath;
    }
}
