// Stand-in for the scheduler that runs monitoring-and-reporting (MARS) reporters.
package com.fenvetro.mars.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the scheduled reporters every few seconds in one daemon thread.
 */
public final class MARSScheduler {
    private static final long PERIOD_SECONDS = 10;
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "MARSScheduler");
        thread.setDaemon(true);
        return thread;
    });

    private MARSScheduler() {
    }

    public static void schedule(Runnable command) {
        EXECUTOR.scheduleWithFixedDelay(command, 0, PERIOD_SECONDS, TimeUnit.SECONDS);
    }
}
