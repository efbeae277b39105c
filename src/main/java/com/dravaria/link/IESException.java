package com.dravaria.link;

/**
 * A failure of the secure file or socket layer, carrying a numeric error code (for example 9501
 * for a bad file path, 9502 for an unsupported algorithm).
 */
public class IESException extends Exception {

    private final int errorCode;

    public IESException(int errorCode) {
        this(errorCode, "error " + errorCode);
    }

    public IESException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
