package com.velbevan.threads;

import com.velbevan.executor.ExecutorProvider;

import java.util.concurrent.ExecutorService;

/**
 * The app-wide background executor, for callers that take an ExecutorService.
 */
public final class AppExecutors {

    private AppExecutors() {
    }

    public static ExecutorService getExecutor() {
        return ExecutorProvider.getExecutor();
    }
}
