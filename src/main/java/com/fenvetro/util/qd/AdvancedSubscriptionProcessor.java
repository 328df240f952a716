/*
 * Turns the add and remove subscription events of a QDDistributor into per-key background work.
 * SubscriptionProcessor hands each event batch over record by record, and each (symbol, record)
 * pair gets one InternalSubscriptionRuntime in aliveSubscriptions. The add, extend and shrink
 * callbacks return Runnables, which are wrapped and run on the task executor. Every change to a
 * runtime's task fields and to runningTasks happens inside aliveSubscriptions.compute for that
 * key, which orders the subscription thread and the task threads per key. One working task runs
 * per key, and further work waits in a single pending slot.
 */
package com.fenvetro.util.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordConsumer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class AdvancedSubscriptionProcessor {
    private static final Logging log = Logging.getLogging(AdvancedSubscriptionProcessor.class);
    /**
     * Sink that drops every record; onSubRemoved installs it as a runtime's output, so a task
     * still running after removal publishes nothing to the distributor.
     */
    private static final RecordConsumer VOID_OUTPUT = source -> {
    };

    private final QDContract contract;
    private final QDDistributor distributor;

    private final Executor taskExecutor;
    private final SubscriptionProcessor subscriptionProcessor;

    /**
     * Callbacks get the runtime and return the work to run later, or null for none; they are
     * invoked inside aliveSubscriptions.compute, so they should return quickly.
     */
    private final Function<SubscriptionRuntime, Runnable> onAddSubAction;
    private final Function<SubscriptionRuntime, Runnable> onExtendSubAction;
    private final Function<SubscriptionRuntime, Runnable> onShrinkSubAction;
    private final Consumer<SubscriptionRuntime> onRemoveSubAction;

    /**
     * One runtime per subscribed key; its compute calls serve as the per-key lock for all
     * task-state changes here.
     */
    private final ConcurrentMap<SubscriptionKey, InternalSubscriptionRuntime> aliveSubscriptions =
            new ConcurrentHashMap<>();
    /**
     * Holds a key, mapped to its owning runtime, only while a wrapper's task body executes; it
     * outlives removal of the subscription, which lets a re-added key wait for the old task.
     */
    private final ConcurrentMap<SubscriptionKey, InternalSubscriptionRuntime> runningTasks = new ConcurrentHashMap<>();

    private AdvancedSubscriptionProcessor(QDContract contract, QDDistributor distributor,
                                          Executor subscriptionExecutor, Executor taskExecutor,
                                          Function<SubscriptionRuntime, Runnable> onAddSubAction,
                                          Function<SubscriptionRuntime, Runnable> onExtendSubAction,
                                          Function<SubscriptionRuntime, Runnable> onShrinkSubAction,
                                          Consumer<SubscriptionRuntime> onRemoveSubAction) {
        this.contract = contract;
        this.distributor = distributor;
        this.taskExecutor = taskExecutor;

        this.onAddSubAction = onAddSubAction;
        this.onExtendSubAction = onExtendSubAction;
        this.onShrinkSubAction = onShrinkSubAction;
        this.onRemoveSubAction = onRemoveSubAction;

        subscriptionProcessor = new SubscriptionProcessor(subscriptionExecutor, contract) {
            @Override
            protected void processAddedSubscription(RecordSource source) {
                RecordSourceUtil.iterableFrom(source).forEach(AdvancedSubscriptionProcessor.this::onSubAdd);
            }

            @Override
            protected void processRemovedSubscription(RecordSource source) {
                RecordSourceUtil.iterableFrom(source).forEach(AdvancedSubscriptionProcessor.this::onSubRemoved);
            }
        };
    }

    public void startProcessing() {
        subscriptionProcessor.startProcessing(distributor);
        log.info("Starting subscription processing for " + contract);
    }

    /**
     * Stops event delivery only; tasks already queued or running on the task executor are not
     * cancelled here.
     */
    public void stopProcessing() {
        subscriptionProcessor.stopProcessing();
    }

    private void onSubAdd(RecordCursor cursor) {
        String symbol = cursor.getDecodedSymbol();
        SubscriptionKey subKey = new SubscriptionKey(symbol, cursor.getRecord());

        // Handling the add inside compute keeps a concurrent task start or finish for the same key
        // from interleaving; the entry becomes the returned runtime, new or updated.
        aliveSubscriptions.compute(subKey, (key, runtime) -> {
            StringBuilder logMsg = new StringBuilder();

            if (runtime == null) {
                runtime = handleCompletelyNewSubscription(cursor, key, logMsg);
            } else {
                handleExtendOrShrinkSubscription(cursor, key, runtime, logMsg);
            }

            log.info(logMsg.toString());
            return runtime;
        });
    }

    @NotNull
    private InternalSubscriptionRuntime handleCompletelyNewSubscription(RecordCursor cursor, SubscriptionKey key,
                                                                        StringBuilder logMsg) {
        logMsg.append("Got new subscription: ").append(key);

        // Non-null when the key was removed and re-added while the old runtime's task body is
        // still executing.
        InternalSubscriptionRuntime runningTaskRuntime = runningTasks.get(key);
        InternalSubscriptionRuntime runtime = new InternalSubscriptionRuntime(key);
        logMsg.append("; id:").append(runtime.id);

        // The new runtime takes over the old running future, so later updates and removal see a
        // live task; the new work waits as pending.
        if (runningTaskRuntime != null) {
            runtime.workingTask = runningTaskRuntime.workingTask;
            logMsg.append("; restored");
        }

        runtime.updateSinceTime(cursor);
        if (contract == QDContract.HISTORY) {
            logMsg.append("; sinceTime: ").append(formatTime(runtime.getHistorySinceTime()));
        }
        // Records that the task passes to process go to the distributor until removal swaps this
        // for VOID_OUTPUT.
        runtime.updateOutput(distributor);

        // The callback sees a runtime that already carries its since time and output.
        Runnable workingTask = onAddSubAction.apply(runtime);
        if (workingTask != null) {
            Runnable taskWrapper = createWrapperWithAdditionalLogic(key, workingTask, runtime.id);

            // Starting another task now would run two for one key; the old task's finally block
            // finds this new runtime under the key and starts its pending wrapper.
            if (runningTaskRuntime == null) {
                logMsg.append("; working task created");
                runtime.workingTask = CompletableFuture.runAsync(taskWrapper, taskExecutor);
            } else {
                logMsg.append("; pending task created");
                runtime.pendingTask = taskWrapper;
            }
        } else {
            logMsg.append("; no task");
        }
        return runtime;
    }

    private void handleExtendOrShrinkSubscription(RecordCursor cursor, SubscriptionKey key,
                                                  InternalSubscriptionRuntime runtime, StringBuilder logMsg) {
        logMsg.append("Got subscription update: ").append(key);
        logMsg.append("; id:").append(runtime.id);

        long previousSinceTime = runtime.getHistorySinceTime();
        runtime.updateSinceTime(cursor);
        long newSinceTime = runtime.getHistorySinceTime();
        // A later since time means less history is wanted: 1000 then 2000 ms is a shrink, while an
        // equal or earlier time is an extend.
        boolean shrink = runtime.getHistorySinceTime() > previousSinceTime;

        logMsg.append("; ").append(shrink ? "shrink" : "extend");
        logMsg.append("; newSinceTime: ").append(formatTime(newSinceTime));

        Function<SubscriptionRuntime, Runnable> subAction = shrink ? onShrinkSubAction : onExtendSubAction;

        // A body is executing, so work can only be parked; with the single pending slot already
        // full, no new task is made and only the since time changes.
        if (runningTasks.containsKey(key)) {
            logMsg.append("; previous task is still in progress");
            if (runtime.pendingTask == null) {
                Runnable task = subAction.apply(runtime);
                if (task != null) {
                    runtime.pendingTask = createWrapperWithAdditionalLogic(key, task, runtime.id);
                    logMsg.append("; pending task created");
                }
            } else {
                logMsg.append("; pending task already exists");
            }
        } else {
            // A future exists but its body has not started, so no new task is made; that task's
            // runtime already holds the new since time.
            if (runtime.workingTask != null) {
                logMsg.append("; previous task is still in queue and will be updated");
            } else {
                Runnable task = subAction.apply(runtime);
                if (task != null) {
                    Runnable taskWrapper = createWrapperWithAdditionalLogic(key, task, runtime.id);
                    runtime.workingTask = CompletableFuture.runAsync(taskWrapper, taskExecutor);
                    logMsg.append("; new working task created");
                } else {
                    logMsg.append("; no task");
                }
            }
        }
    }

    private Runnable createWrapperWithAdditionalLogic(SubscriptionKey key, Runnable task, long id) {
        long creationTime = System.currentTimeMillis();

        // On start, the wrapper checks that the subscription still exists under this runtime id;
        // it then times the queue wait and the run, and on finish passes the key to its pending
        // task.
        return () -> {
            long timeInQueue = System.currentTimeMillis() - creationTime;

            // Marks the key running only if the current runtime created this task; doing this in
            // compute keeps it from racing removal or a re-add.
            InternalSubscriptionRuntime taskRuntime = aliveSubscriptions.compute(key, (innerKey, innerRuntime) -> {
                if (innerRuntime != null && innerRuntime.id == id) {
                    runningTasks.put(innerKey, innerRuntime);
                }
                return innerRuntime;
            });

            String taskDescr = "Task[id:" + id + "] for " + key;
            // These returns come before the try, so the finally block does not run for skipped
            // tasks.
            if (taskRuntime == null) {
                log.info(taskDescr + " is canceled: there is no corresponding subscription any more");
                return;
            }

            if (taskRuntime.id != id) {
                log.info(taskDescr + " is outdated: new runtime id is " + taskRuntime.id);
                return;
            }

            long taskStartTime = System.currentTimeMillis();

            try {
                task.run();

                long finishTime = System.currentTimeMillis();
                long executionTime = finishTime - taskStartTime;
                // For example, created at 1000 ms, started at 1300 and finished at 1500 gives
                // timeInQueue=300, execution=200 and total=500.
                long totalTime = finishTime - creationTime;
                String statsStr = String.format("[timeInQueue=%d ms; execution=%d ms; total=%d ms]",
                        timeInQueue, executionTime, totalTime);
                log.info(taskDescr + " is finished. Stats: " + statsStr);
            } catch (Exception e) {
                log.error(taskDescr + " finished with exception!", e);
            } finally {
                // Clears the running mark and promotes the pending task in one step; the runtime
                // found may be a newer one from a re-add, and its pending task is the one started.
                aliveSubscriptions.compute(key, (innerKey, innerRuntime) -> {
                    runningTasks.remove(innerKey);
                    if (innerRuntime != null) {
                        if (innerRuntime.pendingTask == null) {
                            innerRuntime.workingTask = null;
                        } else {
                            log.info("Scheduling pending task[id:" + innerRuntime.id + "] for " + innerKey);
                            innerRuntime.workingTask = CompletableFuture
                                    .runAsync(innerRuntime.pendingTask, taskExecutor);
                            innerRuntime.pendingTask = null;
                        }
                    } else {
                        log.info(taskDescr + ": subscription is gone by the time of task competition");
                    }
                    return innerRuntime;
                });
            }
        };
    }

    private void onSubRemoved(RecordCursor cursor) {
        String symbol = cursor.getDecodedSymbol();
        SubscriptionKey subKey = new SubscriptionKey(symbol, cursor.getRecord());

        aliveSubscriptions.compute(subKey, (key, runtime) -> {
            if (runtime == null) {
                log.error("No mapping for subscription with " + key + " on remove subscription event!");
            } else {
                StringBuilder logMsg = new StringBuilder().append("Got remove subscription: ").append(key);
                logMsg.append("; id:").append(runtime.id);
                runtime.updateOutput(VOID_OUTPUT);

                // cancel(false) does not interrupt, so the body runs to its end, but its records
                // now go to VOID_OUTPUT.
                if (runningTasks.containsKey(key)) {
                    log.info("Canceling running task");
                    logMsg.append("; running task exists");
                    runtime.workingTask.cancel(false);
                } else if (runtime.workingTask != null) {
                    logMsg.append("; task in queue exists - cancel");
                    runtime.workingTask.cancel(false);
                } else {
                    logMsg.append("; no task in queue or running");
                }

                runtime.pendingTask = null;
                log.info(logMsg.toString());
                // Runs inside compute, after the output switch.
                onRemoveSubAction.accept(runtime);
            }

            // Returning null removes the mapping; a runningTasks entry stays until the running
            // task's finally clears it.
            return null;
        });
    }

    private static String formatTime(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    private static class InternalSubscriptionRuntime implements SubscriptionRuntime {
        private static final AtomicLong COUNTER = new AtomicLong();

        /**
         * A shared counter gives each runtime a distinct id; the wrapper compares ids to tell a
         * re-added key from the one its task was made for.
         */
        private final long id = COUNTER.getAndIncrement();

        private final SubscriptionKey key;

        /**
         * Volatile because the subscription thread writes these while task threads read them
         * through getHistorySinceTime and process.
         */
        private volatile long sinceTime;
        private volatile RecordConsumer output;

        /**
         * Not volatile: read and written only inside aliveSubscriptions.compute for this key.
         */
        private CompletableFuture<Void> workingTask;
        private Runnable pendingTask;

        private InternalSubscriptionRuntime(SubscriptionKey key) {
            this.key = key;
        }

        private void updateSinceTime(RecordCursor cursor) {
            this.sinceTime = TimeSequenceUtil.getTimeMillisFromTimeSequence(cursor.getTime());
        }

        private void updateOutput(RecordConsumer output) {
            this.output = output;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public SubscriptionKey getKey() {
            return key;
        }

        @Override
        public long getHistorySinceTime() {
            return sinceTime;
        }

        @Override
        public void process(RecordSource source) {
            output.process(source);
        }
    }

    /**
     * Only contract and distributor are required; unset callbacks make no tasks, and unset
     * executors get single-thread defaults in build.
     */
    public static class Builder {
        private final QDContract contract;
        private final QDDistributor distributor;

        private Function<SubscriptionRuntime, Runnable> onAddSubAction = runtime -> null;
        private Function<SubscriptionRuntime, Runnable> onExtendSubAction = runtime -> null;
        private Function<SubscriptionRuntime, Runnable> onShrinkSubAction = runtime -> null;
        private Consumer<SubscriptionRuntime> onRemoveSubAction = runtime -> { };

        private Executor subscriptionExecutor;
        private Executor taskExecutor;

        public Builder(@NotNull QDContract contract, @NotNull QDDistributor distributor) {
            this.contract = Objects.requireNonNull(contract);
            this.distributor = Objects.requireNonNull(distributor);
        }

        public Builder onAddSubscription(@NotNull Function<SubscriptionRuntime, Runnable> onAddSubAction) {
            this.onAddSubAction = onAddSubAction;
            return this;
        }

        public Builder onExtendSubscription(@NotNull Function<SubscriptionRuntime, Runnable> onExtendSubAction) {
            this.onExtendSubAction = onExtendSubAction;
            return this;
        }

        public Builder onShrinkSubscription(@NotNull Function<SubscriptionRuntime, Runnable> onShrinkSubAction) {
            this.onShrinkSubAction = onShrinkSubAction;
            return this;
        }

        public Builder onRemoveSubscription(@NotNull Consumer<SubscriptionRuntime> onRemoveSubAction) {
            this.onRemoveSubAction = onRemoveSubAction;
            return this;
        }

        public Builder withSubscriptionExecutor(@NotNull Executor subscriptionExecutor) {
            this.subscriptionExecutor = Objects.requireNonNull(subscriptionExecutor);
            return this;
        }

        public Builder withTaskExecutor(@NotNull Executor taskExecutor) {
            this.taskExecutor = Objects.requireNonNull(taskExecutor);
            return this;
        }

        public AdvancedSubscriptionProcessor build() {
            // Default executors are single-threaded, so tasks of all keys run one at a time. This
            // class never shuts these executors down, so their threads are daemon threads.
            if (subscriptionExecutor == null) {
                subscriptionExecutor = NamedThreadFactory.createSingleThreadExecutor("AdvancedSubscriptionProcessor-subscriptions");
            }

            if (taskExecutor == null) {
                taskExecutor = NamedThreadFactory.createSingleThreadExecutor("AdvancedSubscriptionProcessor-tasks");
            }

            if (subscriptionExecutor == taskExecutor) {
                log.warn("taskExecutor and subscriptionExecutor are the same! This is not recommended!");
            }

            return new AdvancedSubscriptionProcessor(contract, distributor, subscriptionExecutor, taskExecutor,
                    onAddSubAction, onExtendSubAction, onShrinkSubAction, onRemoveSubAction);
        }
    }
}
