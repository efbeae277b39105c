/*
 * Schedules the call's delayed jobs on one background thread and keeps each job's future so that
 * cancelAll can stop them together.
 */
package com.selnotro.atwork.modules.voip.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The delayed jobs of the current call, dropped together when the host ends it.
 */
public class VoipService {

    /**
     * A single thread runs the jobs one at a time, in the order their delays expire.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * A copy-on-write list lets schedule and cancelAll be called from different threads while
     * cancelAll walks it.
     */
    private final List<ScheduledFuture> futures = new CopyOnWriteArrayList<>();

    public void schedule(Runnable job, long delayMillis) {
        futures.add(scheduler.schedule(job, delayMillis, TimeUnit.MILLISECONDS));
    }

    public void cancelAll() {
        for (ScheduledFuture future : futures) {
            // Passing true also interrupts a job that is already running.
            future.cancel(true);
        }
        futures.clear();
    }
}
