package com.velbevan.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for particular work, kept apart from the shared pools.
 */
public final class ExecutorFactory {

    private static final ExecutorService IMAGE_EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    private ExecutorFactory() {
    }

    /**
     * For decoding and loading images: a few threads, so large images do not block other work.
     */
    public static ExecutorService getImageExecutor() {
        return IMAGE_EXECUTOR;
    }
}
