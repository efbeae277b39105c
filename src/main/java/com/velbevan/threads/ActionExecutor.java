package com.velbevan.threads;

import com.velbevan.executor.ExecutorProvider;

import java.util.concurrent.Executor;

/**
 * Executors by kind of work.
 */
public final class ActionExecutor {

    private ActionExecutor() {
    }

    /**
     * For file and network input/output.
     */
    public static Executor io() {
        return ExecutorProvider.getRequestExecutor();
    }
}
