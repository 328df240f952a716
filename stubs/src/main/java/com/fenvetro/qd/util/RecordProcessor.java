// Stand-in for the QD record processor of the market-data platform.
package com.fenvetro.qd.util;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Retrieves the data that an agent receives and hands it to {@link #process} on the executor, one
 * batch at a time.
 */
public abstract class RecordProcessor {
    private final Executor executor;
    private final AtomicBoolean scheduled = new AtomicBoolean();
    private final AtomicBoolean dirty = new AtomicBoolean();
    private volatile QDAgent agent;

    protected RecordProcessor(Executor executor) {
        this.executor = executor;
    }

    public void startProcessing(QDAgent agent) {
        this.agent = agent;
        agent.setRecordListener(provider -> {
            dirty.set(true);
            schedule();
        });
    }

    public void stopProcessing() {
        QDAgent a = agent;
        agent = null;
        if (a != null) {
            a.setRecordListener(null);
        }
    }

    private void schedule() {
        if (agent != null && scheduled.compareAndSet(false, true)) {
            executor.execute(this::drain);
        }
    }

    private void drain() {
        try {
            while (dirty.getAndSet(false)) {
                QDAgent a = agent;
                if (a == null) {
                    return;
                }
                RecordBuffer buffer = new RecordBuffer(RecordMode.FLAGGED_DATA);
                while (a.retrieve(buffer)) {
                    // retrieve everything
                }
                if (!buffer.isEmpty()) {
                    process(buffer);
                }
            }
        } finally {
            scheduled.set(false);
            if (dirty.get()) {
                schedule();
            }
        }
    }

    protected abstract void process(RecordSource source);
}
