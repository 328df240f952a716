/*
 * Passes on records whose time, converted from the cursor's time sequence to milliseconds by
 * ChartingTimeSequenceUtils, falls between startTime and endTime, each bound inclusive or
 * exclusive.
 */
package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.toschart.util.ChartingTimeSequenceUtils;

public class TimeFilterableSink extends AbstractFilterableRecordSink {
    private final long startTime;
    private final long endTime;
    private final boolean startTimeInclusive;
    private final boolean endTimeInclusive;

    public TimeFilterableSink(RecordSink targetSink, long startTime, long endTime) {
        // Defaults to a half-open range, start included and end excluded, so start 1000 and end
        // 2000 accept 1000 and reject 2000.
        this(targetSink, startTime, true, endTime, false);
    }

    public TimeFilterableSink(RecordSink targetSink, long startTime, boolean startTimeInclusive, long endTime, boolean endTimeInclusive) {
        super(targetSink);
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeInclusive = startTimeInclusive;
        this.endTimeInclusive = endTimeInclusive;
    }

    @Override
    protected boolean acceptCursor(RecordCursor cursor) {
        // Records without a time are rejected before any conversion and count as filtered.
        if (!cursor.hasTime()) {
            return false;
        }

        final long time = ChartingTimeSequenceUtils.getTimeMillisFromTimeSequence(cursor.getTime());

        return (startTimeInclusive ? time >= startTime : time > startTime) &&
               (endTimeInclusive ? time <= endTime : time < endTime);
    }
}
