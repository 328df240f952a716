/*
 * Runs tasks on an executor with at most one pending task at a time, choosing one of three
 * policies when a new request arrives while a task is still pending. Each submission wraps the
 * task in a TaskWrapper whose run atomically takes and clears it. A wrapper cleared by cancel or
 * by rescheduling therefore runs as a no-op. The scheduled field is guarded by lock. The task
 * reference is atomic because the executor thread clears it without taking the lock.
 */
package com.fenvetro.util.concurrent;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class PostponedTaskRunner {
    protected enum MergeType {KEEP_EXISTING, REPLACE_EXISTING, RESCHEDULE}

    private final Object lock = new Object();
    private final Executor executor;
    /**
     * The initial wrapper is empty, so the first call under any policy submits work.
     */
    private TaskWrapper scheduled = new TaskWrapper(null);

    public PostponedTaskRunner(@NotNull Executor executor) {
        this.executor = Objects.requireNonNull(executor);
    }

    /**
     * This only clears a task that has not started yet; one already running continues.
     */
    public void cancel() {
        synchronized (lock) {
            scheduled.taskRef.set(null);
        }
    }

    public void doLaterUnlessScheduled(@NotNull Runnable task) {
        schedule(Objects.requireNonNull(task), MergeType.KEEP_EXISTING);
    }

    public void doLaterWithReplace(@NotNull Runnable task) {
        schedule(Objects.requireNonNull(task), MergeType.REPLACE_EXISTING);
    }

    public void doLaterWithReschedule(@NotNull Runnable task) {
        schedule(Objects.requireNonNull(task), MergeType.RESCHEDULE);
    }

    protected final void schedule(Runnable task, MergeType mergeType) {
        synchronized (lock) {
            switch (mergeType) {
                case KEEP_EXISTING:
                    // A null reference means nothing is waiting, either because the task was taken
                    // by run or because it was cancelled.
                    if (scheduled.taskRef.get() == null) {
                        scheduled = new TaskWrapper(task);
                        executor.execute(scheduled);
                    }
                    break;
                case REPLACE_EXISTING:
                    // The swap happens only if a task is still pending. If run has already taken
                    // it, prevTask is null and a new wrapper is submitted instead.
                    Runnable prevTask = scheduled.taskRef.getAndUpdate(t -> t == null ? null : task);
                    if (prevTask == null) {
                        scheduled = new TaskWrapper(task);
                        executor.execute(scheduled);
                    }
                    break;
                case RESCHEDULE:
                    // The old wrapper may still be queued on the executor but will do nothing, and
                    // the task runs from this new submission.
                    scheduled.taskRef.set(null);
                    scheduled = new TaskWrapper(task);
                    executor.execute(scheduled);
                    break;
            }
        }
    }

    private static class TaskWrapper implements Runnable {
        private final AtomicReference<Runnable> taskRef = new AtomicReference<>();

        TaskWrapper(Runnable task) {
            taskRef.set(task);
        }

        @Override
        public void run() {
            // getAndSet makes sure each wrapper runs its task at most once and races correctly
            // with cancel and replace.
            Runnable task = taskRef.getAndSet(null);
            if (task != null) {
                task.run();
            }
        }
    }
}
