/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of downloaded images.
 */
public interface DiskCache {

    /** The cached file of the URI, or null when there is none (or it has expired). */
    File get(String imageUri);

    /** Copies the stream into the cache; returns whether the file was written. */
    boolean save(String imageUri, InputStream imageStream) throws IOException;

    boolean remove(String imageUri);

    void clear();
}
