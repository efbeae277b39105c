/*
 * A disk cache for the image loader that keeps one file per image URI and lets age decide
 * validity: get deletes and misses any file older than the maximum age, judged by its
 * last-modified time. save writes to a .tmp sibling and renames it only after a full copy. getFile
 * chooses the directory on every call, and clear empties both directories.
 */
package com.selnotro.atwork.utils.img;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image disk cache: one file per image, named by the file name generator, in the cache
 * directory, or in the reserve directory when the cache directory can't be used. A file older
 * than the maximum age counts as missing and is deleted.
 */
public class ImageDiskCache implements DiskCache {

    private static final int BUFFER_SIZE = 32 * 1024;

    private static final String TEMP_SUFFIX = ".tmp";

    private final File cacheDir;

    private final File reserveCacheDir;

    private final com.nostra13.universalimageloader.a.a.b.a_2 fileNameGenerator;

    private final long maxAgeMillis;

    /**
     * @param maxAgeSeconds how long a cached file stays valid, in seconds
     */
    public ImageDiskCache(File cacheDir, File reserveCacheDir,
                          com.nostra13.universalimageloader.a.a.b.a_2 fileNameGenerator, long maxAgeSeconds) {
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
        // Kept in milliseconds to compare with file times; a day, 86400 s, becomes 86400000 ms.
        this.maxAgeMillis = maxAgeSeconds * 1000;
    }

    @Override
    public File get(String imageUri) {
        File file = getFile(imageUri);
        if (!file.exists()) {
            return null;
        }
        // With a 60 s maximum, a file written 90 s ago gives 90000 > 60000 and is deleted; a file
        // exactly at the maximum age still counts as valid.
        if (System.currentTimeMillis() - file.lastModified() > maxAgeMillis) {
            file.delete();
            return null;
        }
        return file;
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream) throws IOException {
        File file = getFile(imageUri);
        File tempFile = new File(file.getAbsolutePath() + TEMP_SUFFIX);
        boolean saved = false;
        OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile), BUFFER_SIZE);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = imageStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            saved = true;
        } finally {
            out.close();
            // Runs on failure too: a thrown read or write leaves saved false, and a failed rename
            // turns it false. Either way the temp file is deleted before the exception or the
            // false result goes out.
            if (saved && !tempFile.renameTo(file)) {
                saved = false;
            }
            if (!saved) {
                tempFile.delete();
            }
        }
        return saved;
    }

    @Override
    public boolean remove(String imageUri) {
        return getFile(imageUri).delete();
    }

    @Override
    public void clear() {
        clearDir(cacheDir);
        clearDir(reserveCacheDir);
    }

    private File getFile(String imageUri) {
        String fileName = fileNameGenerator.mQ(imageUri);
        File dir = cacheDir;
        // The reserve directory is taken only when the cache directory neither exists nor can be
        // made, and only if the reserve itself is usable.
        if (!dir.exists() && !dir.mkdirs()) {
            if (null != reserveCacheDir && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }

    private static void clearDir(File dir) {
        if (null == dir) {
            return;
        }
        File[] files = dir.listFiles();
        if (null == files) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
