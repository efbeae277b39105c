package com.selnotro.atwork.infrastructure.utils.reflect;

import java.lang.reflect.Constructor;

/**
 * Small reflection helper: {@code ReflectHelper.on(className).create()} loads a class by name and
 * makes an instance with its no-argument constructor. Failures come as ReflectException.
 */
public class ReflectHelper {

    private final Class<?> type;

    private Object object;

    private ReflectHelper(Class<?> type) {
        this.type = type;
    }

    public static ReflectHelper on(String className) throws ReflectException {
        try {
            return new ReflectHelper(Class.forName(className));
        } catch (ClassNotFoundException | LinkageError e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectHelper on(Class<?> clazz) {
        return new ReflectHelper(clazz);
    }

    /**
     * Makes a new instance with the no-argument constructor, even a non-public one.
     */
    public ReflectHelper create() throws ReflectException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
            return this;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }
}
