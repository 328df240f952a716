// Stand-in for the QD subscription processor of the market-data platform.
package com.fenvetro.qd.util;

import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSource;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the added and removed subscription of a distributor and hands it, in the order it came,
 * to {@link #processAddedSubscription} and {@link #processRemovedSubscription} on the executor.
 */
public abstract class SubscriptionProcessor {
    private final Executor executor;
    private final QDContract contract;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean scheduled = new AtomicBoolean();
    private volatile QDDistributor distributor;

    protected SubscriptionProcessor(Executor executor, QDContract contract) {
        this.executor = executor;
        this.contract = contract;
    }

    public void startProcessing(QDDistributor distributor) {
        this.distributor = distributor;
        distributor.getAddedRecordProvider().setRecordListener(listener(true));
        distributor.getRemovedRecordProvider().setRecordListener(listener(false));
    }

    public void stopProcessing() {
        QDDistributor d = distributor;
        distributor = null;
        if (d != null) {
            d.getAddedRecordProvider().setRecordListener(null);
            d.getRemovedRecordProvider().setRecordListener(null);
        }
        tasks.clear();
    }

    private RecordListener listener(boolean added) {
        return provider -> {
            RecordBuffer buffer = new RecordBuffer(provider.getMode());
            provider.retrieve(buffer);
            if (buffer.isEmpty()) {
                return;
            }
            tasks.add(() -> {
                if (distributor == null) {
                    return;
                }
                if (added) {
                    processAddedSubscription(buffer);
                } else {
                    processRemovedSubscription(buffer);
                }
            });
            schedule();
        };
    }

    private void schedule() {
        if (!tasks.isEmpty() && scheduled.compareAndSet(false, true)) {
            executor.execute(this::drain);
        }
    }

    private void drain() {
        try {
            Runnable task;
            while ((task = tasks.poll()) != null) {
                task.run();
            }
        } finally {
            scheduled.set(false);
            schedule();
        }
    }

    protected abstract void processAddedSubscription(RecordSource source);

    protected abstract void processRemovedSubscription(RecordSource source);
}
