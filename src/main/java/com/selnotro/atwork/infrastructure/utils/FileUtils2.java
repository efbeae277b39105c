package com.selnotro.atwork.infrastructure.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying and reading that reports failure by exception.
 */
public class FileUtils2 {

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
