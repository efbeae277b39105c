package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.os.Environment;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files. Each user has a folder of their own in the app's storage:
 * {@code <app storage>/<user name>/...}. Folders are made when asked for.
 */
public class FileUtils {

    private static final FileUtils instance = new FileUtils();

    public static FileUtils getInstance() {
        return instance;
    }

    private File getBaseDir() {
        Context context = BaseApplication.baseContext;
        File dir = context.getExternalFilesDir(null);
        if (null == dir) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    private String dir(String username, String sub) {
        File dir = new File(new File(getBaseDir(), username), sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The login user's image cache folder, ending with "/".
     */
    public String getImageCacheDir(Context context) {
        return dir(LoginUserInfo.getInstance().getLoginUserUserName(context), "images/cache") + "/";
    }

    /**
     * The image loader's cache folder of the user.
     */
    public String getImageCachePath(String username) {
        return dir(username, "images/loader");
    }

    /**
     * The image loader's second cache folder, used when the first cannot be.
     */
    public String getImageReserveCachePath(String username) {
        return dir(username, "images/loader_reserve");
    }

    /**
     * Images the user saves go to the system's pictures folder, in a folder named after the user;
     * not made here (the caller falls back to the backup folder when it cannot be made).
     */
    public String getImageSaveDir(String username) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, username).getAbsolutePath();
    }

    /**
     * Saved images go here when the pictures folder cannot be used.
     */
    public String getBackupImageSaveDir(String username) {
        return dir(username, "images/saved");
    }

    /**
     * Images of web-app plugins, ending with "/".
     */
    public String getPluginImageDir(String username) {
        return dir(username, "images/plugin") + "/";
    }

    /**
     * A light app's folder under the base path, made when missing, ending with "/".
     */
    public String getLightAppDirPath(String basePath, String appId) {
        return getFilePath(null, basePath + "/apps/" + appId);
    }

    /**
     * The temporary folder under the base path, made when missing, ending with "/".
     */
    public String getTempDirPath(String basePath) {
        return getFilePath(null, basePath + "/temp");
    }

    /**
     * The folder the user's downloads (apks ...) go to, without a trailing "/".
     */
    public String getUserDownloadPath(String username) {
        return dir(username, "download");
    }

    /**
     * Where a disk file of the name is saved on the phone.
     */
    public String getDropboxSavePath(String username, String name) {
        return dir(username, "dropbox") + "/" + name;
    }

    /**
     * The app's own files folder, ending with "/".
     */
    public String getFilesDirPath(Context context) {
        return getFilePath(context, context.getFilesDir().getAbsolutePath());
    }

    /**
     * The folder of recorded micro videos, made when missing, ending with "/".
     */
    public String getVideoDirPath(Context context) {
        return getFilePath(context, context.getFilesDir().getAbsolutePath() + "/video");
    }

    /**
     * The user's own folder.
     */
    public String getUserDir(String username) {
        return dir(username, "");
    }

    /**
     * The folder at path, made when missing, ending with "/".
     */
    public String getFilePath(Context context, String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The login user's folder for the conference engine's files, ending with "/".
     */
    public String getRtcLogFilePath() {
        return getVoipPath() + "rtc.log";
    }

    public String getVoipPath() {
        return dir(LoginUserInfo.getInstance().getLoginUserUserName(BaseApplication.baseContext), "voip") + "/";
    }

    /*
     * File copying and reading that reports failure by exception.
     */
    public static byte[] readBytes(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    throw new IOException("file shorter than its length: " + file);
                }
                offset += read;
            }
        }
        return data;
    }

    /**
     * Copies the file at sourcePath to destPath, replacing it.
     */
    public static void copyFile(String sourcePath, String destPath) throws IOException {
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Deletes the file, or the folder with (recursive) or without its content.
     */
    public static void delete(String path, boolean recursive) {
        delete(new File(path), recursive);
    }

    private static void delete(File file, boolean recursive) {
        File[] children = file.listFiles();
        if (recursive && null != children) {
            for (File child : children) {
                delete(child, true);
            }
        }
        file.delete();
    }

    /** A file of that name in dir that does not exist yet: "name(1).ext", "name(2).ext" ... when taken. */
    public static com.selnotro.atwork.infrastructure.model.file.FileData createFileInfo(String name, String dir) {
        int dot = name.lastIndexOf('.');
        String base = 0 < dot ? name.substring(0, dot) : name;
        String extension = 0 < dot ? name.substring(dot) : "";
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + extension);
        }
        com.selnotro.atwork.infrastructure.model.file.FileData fileData = new com.selnotro.atwork.infrastructure.model.file.FileData();
        fileData.title = file.getName();
        fileData.filePath = file.getAbsolutePath();
        return fileData;
    }

    /** The bytes of the file at path, or null when it can't be read. */
    public static byte[] readFileBytes(String path) {
        try {
            return readBytes(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean exists(String path) {
        return null != path && new File(path).exists();
    }
}
