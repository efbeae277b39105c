/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.assist;

/**
 * Why an image could not be loaded.
 */
public class FailReason {

    public enum FailType {
        IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
    }

    private final FailType type;

    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
