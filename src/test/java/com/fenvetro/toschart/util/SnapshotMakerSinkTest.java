/*
 * Feeds one-minute bars into a SnapshotMakerSink and checks the events that finishSnapshot emits:
 * their times, their order and their exact flag sets.
 */
package com.fenvetro.toschart.util;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.util.QdRecordTestHelper;
import org.junit.Test;

import static com.fenvetro.toschart.aggregate.aggregator.HLOCAggregatorTest.T0;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SnapshotMakerSinkTest {
    /**
     * Builds a one-minute bar of the symbol at the given time; only the time differs between bars.
     */
    private static RecordCursor bar(long time) {
        return QdRecordTestHelper.createHlocRecord(Constants.MIN1_RECORD, "IBM", time, 2, 1, 1, 2, 10, 1.5,
            Double.NaN, 1);
    }

    /**
     * Flag bits are OR-ed together, so REMOVE_EVENT with SNAPSHOT_END must equal the cursor's
     * flags exactly; an extra or a missing flag fails.
     */
    private static void assertEvent(RecordCursor cursor, long timeMillis, EventFlag... flags) {
        assertEquals(timeMillis, Constants.MIN1_RECORD.getTime(cursor));
        int expected = 0;
        for (EventFlag flag : flags) {
            expected |= flag.flag();
        }
        assertEquals(expected, cursor.getEventFlags());
    }

    @Test
    public void ascendingSnapshotStartsWithRemovedPlaceholderAtSinceTime() {
        SnapshotMakerSink sink = SnapshotMakerSink.ascending("IBM", Constants.MIN1_RECORD, T0 - 120_000);
        sink.append(bar(T0 - 60_000));
        sink.append(bar(T0));
        // Passing true adds a removed placeholder at the since time, here 60 s before the oldest
        // bar. The placeholder comes out first with SNAPSHOT_END, and the newest bar comes out
        // last with SNAPSHOT_BEGIN.
        RecordBuffer out = sink.finishSnapshot(true);
        assertEvent(out.next(), T0 - 120_000, EventFlag.REMOVE_EVENT, EventFlag.SNAPSHOT_END);
        assertEvent(out.next(), T0 - 60_000);
        assertEvent(out.next(), T0, EventFlag.SNAPSHOT_BEGIN);
        assertFalse(out.hasNext());
    }

    @Test
    public void descendingSnapshotIsSnippedAtTheOldestRecord() {
        SnapshotMakerSink sink = SnapshotMakerSink.descending("IBM", Constants.MIN1_RECORD, T0 - 60_000);
        sink.append(bar(T0));
        sink.append(bar(T0 - 60_000));
        // With false no placeholder is added; the oldest bar, which sits at the since time here,
        // carries SNAPSHOT_SNIP instead.
        RecordBuffer out = sink.finishSnapshot(false);
        assertEvent(out.next(), T0, EventFlag.SNAPSHOT_BEGIN);
        assertEvent(out.next(), T0 - 60_000, EventFlag.SNAPSHOT_SNIP);
        assertFalse(out.hasNext());
    }

    @Test(expected = IllegalArgumentException.class)
    public void recordsOutOfOrderAreRejected() {
        // An ascending sink takes times in rising order, so a bar 60 s older than the previous one
        // throws IllegalArgumentException.
        SnapshotMakerSink sink = SnapshotMakerSink.ascending("IBM", Constants.MIN1_RECORD, 0);
        sink.append(bar(T0));
        sink.append(bar(T0 - 60_000));
    }
}
