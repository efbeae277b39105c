package com.selnotro.atwork.infrastructure.utils.reflect;

/**
 * Unchecked wrapper of the checked reflection exceptions ReflectHelper meets.
 */
public class ReflectException extends RuntimeException {

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
