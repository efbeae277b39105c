package com.selnotro.atwork.infrastructure.utils.file;

import com.selnotro.atwork.infrastructure.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads and writes whole files as bytes, reporting failure by the result instead of throwing.
 */
public class FileBytesReader {

    /**
     * The file's bytes; null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return FileUtils.readBytes(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes data to path, replacing the file; false when it fails.
     */
    public static boolean writeBytes(String path, byte[] data) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes data to path. With usePicturesDefaultFolder the path lies in the system's pictures
     * folder, which may not exist yet, so missing folders are made first.
     */
    public static boolean saveBytes(boolean usePicturesDefaultFolder, String path, byte[] data) {
        if (usePicturesDefaultFolder) {
            File parent = new File(path).getParentFile();
            if (null != parent && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return writeBytes(path, data);
    }

    /**
     * Copies the file at fromPath to toPath, replacing it; false when it fails.
     */
    public static boolean copyFile(String fromPath, String toPath) {
        byte[] data = readBytes(fromPath);
        return null != data && writeBytes(toPath, data);
    }
}
