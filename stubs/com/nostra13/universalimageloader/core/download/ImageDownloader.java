/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the stream of an image URI.
 */
public interface ImageDownloader {
    InputStream getStream(String imageUri) throws IOException;
}
