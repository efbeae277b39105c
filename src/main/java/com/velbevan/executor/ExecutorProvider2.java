package com.velbevan.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executor for database work (BaseDbService.dbSource) and other local jobs. It is an Executor
 * itself, running each task on its own pool, apart from ExecutorProvider's pools.
 */
public class ExecutorProvider2 implements Executor {

    private static final ExecutorProvider2 instance = new ExecutorProvider2();

    private final ExecutorService pool = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), ExecutorProvider.namedFactory("db"));

    private ExecutorProvider2() {
    }

    public static ExecutorProvider2 getInstance() {
        return instance;
    }

    public static ExecutorProvider2 getExecutor() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
