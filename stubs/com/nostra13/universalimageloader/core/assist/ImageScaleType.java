/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.assist;

/**
 * How a decoded image is scaled down to its view.
 */
public enum ImageScaleType {
    /** Decoded at full size. */
    NONE,
    /** Decoded at full size unless larger than a texture can be (2048 px), then halved until it fits. */
    NONE_SAFE,
    /** Scaled down by a power of two while larger than the view. */
    IN_SAMPLE_POWER_OF_2,
    /** Scaled down by the largest whole factor that keeps it at least as large as the view. */
    IN_SAMPLE_INT
}
