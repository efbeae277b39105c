/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.a.a.b;

/**
 * File name generator of the disk cache: the file name for an image URI.
 */
public interface a_2 {
    String mQ(String imageUri);
}
