/*
 * Holds two fixed thread pools sized from the processor count, one for general work and one for
 * requests, whose daemon threads come from the factory below.
 */
package com.velbevan.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared thread pools: one for general background work, one for network requests.
 */
public class ExecutorProvider {

    /**
     * At least two, so even a single-core device gives each pool 2 × 2 = 4 threads.
     */
    private static final int CORES = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CORES * 2, namedFactory("executor"));

    private static final ExecutorService REQUEST_EXECUTOR = Executors.newFixedThreadPool(CORES * 2, namedFactory("request"));

    private ExecutorProvider() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getRequestExecutor() {
        return REQUEST_EXECUTOR;
    }

    /**
     * Returns the same pool as getExecutor, not a third one.
     */
    public static ExecutorService getDefaultExecutor() {
        return EXECUTOR;
    }

    /**
     * Each call makes its own counter, so threads are numbered per pool (request-1, request-2, …);
     * daemon threads do not keep the JVM alive at exit.
     */
    static ThreadFactory namedFactory(final String prefix) {
        final AtomicInteger count = new AtomicInteger(1);
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + "-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        };
    }
}
