package com.velbevan.cache;

/**
 * Common size for the in-memory caches. LruCache counts each entry as 1, so subclasses size their
 * caches in entries from maxSize.
 */
public abstract class BaseCache {

    protected final int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
}
