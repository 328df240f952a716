/*
 * Passes on records whose raw cursor time lies between two bounds, each inclusive or exclusive,
 * comparing QD time sequences directly without conversion to milliseconds.
 */
package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;

public class QdTimeFilterableSink extends AbstractFilterableRecordSink {
    private final long startTimeSequence;
    private final long endTimeSequence;
    private final boolean startTimeInclusive;
    private final boolean endTimeInclusive;

    public QdTimeFilterableSink(RecordSink targetSink, long startTimeSequence, boolean startTimeInclusive) {
        // With Long.MAX_VALUE inclusive as the end, only the start bound filters.
        this(targetSink, startTimeSequence, startTimeInclusive, Long.MAX_VALUE, true);
    }

    public QdTimeFilterableSink(RecordSink targetSink, long startTimeSequence, boolean startTimeInclusive, long endTimeSequence, boolean endTimeInclusive) {
        super(targetSink);
        this.startTimeSequence = startTimeSequence;
        this.endTimeSequence = endTimeSequence;
        this.startTimeInclusive = startTimeInclusive;
        this.endTimeInclusive = endTimeInclusive;
    }

    @Override
    protected boolean acceptCursor(RecordCursor cursor) {
        // Records without a time are rejected and so counted as filtered.
        if (!cursor.hasTime()) {
            return false;
        }

        final long timeSequence = cursor.getTime();

        // For start 100 exclusive and end 200 inclusive, 100 is rejected while 101 and 200 pass.
        return (startTimeInclusive ? timeSequence >= startTimeSequence : timeSequence > startTimeSequence) &&
               (endTimeInclusive ? timeSequence <= endTimeSequence : timeSequence < endTimeSequence);
    }
}
