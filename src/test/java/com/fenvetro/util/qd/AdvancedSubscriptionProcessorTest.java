/*
 * Drives an AdvancedSubscriptionProcessor through one history. A first agent subscribes, a second
 * subscribes further back, then each agent closes in turn. The processor's add, extend, shrink and
 * remove handlers record each change in a list that the handlers and the polling test thread
 * share. The add handler also answers with a three-candle snapshot, which reaches a
 * HistoryDataModel through a RecordProcessor on a single-thread executor.
 */
package com.fenvetro.util.qd;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.util.SnapshotMakerSink;
import com.fenvetro.util.QdRecordTestHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Per-key subscription tasks run for the subscription changes that agents of a history make.
 */
public class AdvancedSubscriptionProcessorTest {
    private static final long DAY = 86_400_000L;
    private static final long T2 = 1_700_006_400_000L;
    /**
     * T1 lies three days before T2, so the second subscription reaches further back than the
     * first.
     */
    private static final long T1 = T2 - 3 * DAY;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Maps day candles to their close prices, indexed by time. */
    private static final EntityMapper<double[]> CLOSES = new EntityMapper<double[]>() {
        @Override
        public double[] map(RecordCursor cursor) {
            // The time is kept as a double and cast back to long by getIndex.
            return new double[] {Constants.DAY_RECORD.getTime(cursor), Constants.DAY_RECORD.getClose(cursor)};
        }

        @Override
        public boolean isRecordEmpty(RecordCursor cursor) {
            // A candle with a NaN close counts as empty.
            return Double.isNaN(Constants.DAY_RECORD.getClose(cursor));
        }

        @Override
        public long getIndex(double[] entity) {
            return (long) entity[0];
        }

        @Override
        public long getIndexOfEmptyRecord(RecordCursor cursor) {
            return Constants.DAY_RECORD.getTime(cursor);
        }
    };

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    private static RecordBuffer subscription(long sinceMillis) {
        RecordBuffer sub = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        Constants.DAY_RECORD.subscribe(sub, "IBM", sinceMillis);
        return sub;
    }

    private void waitForEvents(int count) throws InterruptedException {
        // Polls every 10 ms for about 10 s at most and returns quietly on timeout; the final
        // assertEquals then reports any missing events.
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void tasksFollowSubscriptionChangesAndHistoryModelFillsFromSnapshot() throws Exception {
        QDHistory history = QDFactory.getDefaultFactory().historyBuilder().build();
        QDDistributor distributor = history.distributorBuilder().build();
        AdvancedSubscriptionProcessor processor = new AdvancedSubscriptionProcessor.Builder(QDContract.HISTORY, distributor)
            .onAddSubscription(runtime -> () -> {
                // answers with three day candles since the subscription time, newest first
                long since = runtime.getHistorySinceTime();
                // Candles are appended newest first, at since + 2 days, since + 1 day and since,
                // with closes 102, 101 and 100, to match the descending sink.
                SnapshotMakerSink snapshot = SnapshotMakerSink.descending("IBM", Constants.DAY_RECORD, since);
                for (int i = 2; i >= 0; i--) {
                    snapshot.append(QdRecordTestHelper.createHlocRecord(Constants.DAY_RECORD, "IBM", since + i * DAY,
                        12, 8, 10, 100 + i, 1000, Double.NaN, Double.NaN, 5));
                }
                // The finished snapshot is handed to the runtime, through which the first agent's
                // model receives it; the event is recorded only after that.
                runtime.process(snapshot.finishSnapshot(true));
                events.add("add " + since);
            })
            .onExtendSubscription(runtime -> () -> events.add("extend " + runtime.getHistorySinceTime()))
            .onShrinkSubscription(runtime -> () -> events.add("shrink " + runtime.getHistorySinceTime()))
            .onRemoveSubscription(runtime -> events.add("remove " + runtime.getKey().getSymbol()))
            .build();
        processor.startProcessing();

        HistoryDataModel<double[]> model = new HistoryDataModel<>(CLOSES, "IBM");
        QDAgent first = history.agentBuilder().build();
        // The model is fed on the executor thread, so the test polls isSnapshotCompleted instead
        // of reading it at once.
        new RecordProcessor(executor) {
            @Override
            protected void process(RecordSource source) {
                model.process(source);
            }
        }.startProcessing(first);
        // The first subscription since T2 makes the add handler run with T2 as its since time.
        first.setSubscription(subscription(T2));
        waitForEvents(1);
        for (int i = 0; i < 1000 && !model.isSnapshotCompleted(); i++) {
            Thread.sleep(10);
        }

        QDAgent second = history.agentBuilder().build();
        // An older since time widens the combined subscription, so the extend handler runs with
        // T1. Closing this agent later narrows it back to T2, and the shrink handler runs.
        second.setSubscription(subscription(T1));
        waitForEvents(2);
        second.close();
        waitForEvents(3);
        // Closing the last agent drops the key, and the remove handler sees its symbol.
        first.close();
        waitForEvents(4);

        assertEquals(Arrays.asList("add " + T2, "extend " + T1, "shrink " + T2, "remove IBM"), events);
        assertTrue(model.isSnapshotCompleted());
        // Only the add handler sends data, so the model holds just the three candles of the T2
        // snapshot. They sit in rising time order with closes 100 to 102, although they arrived
        // newest first.
        assertEquals(3, model.getEntities().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(T2 + i * DAY, (long) model.getEntities().get(i)[0]);
            assertEquals(100 + i, model.getEntities().get(i)[1], 0);
        }
        // Stops the processor so its handlers no longer run once the test ends.
        processor.stopProcessing();
    }
}
