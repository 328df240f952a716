package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.ng.AbstractRecordSink;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;

import org.jetbrains.annotations.NotNull;

/**
 * Custom RecordSink which allows to limit size of target RecordBuffer.
 *
 * Note: the target RecordBuffer must not be modified outside this sink.
 */
public class RecordBufferLimiterSink extends AbstractRecordSink {
    private final RecordBuffer targetBuffer;
    private final int limit;

    /**
     * Buffer position after the last append. It starts at 0, matching the empty buffer expected at
     * construction.
     */
    private long lastPosition;

    /**
     * Creates instance of RecordBufferLimiterSink with provided parameters.
     *
     * @param targetBuffer target RecordBuffer to pass records to
     * @param limit maximum number which target buffer may contain
     *
     * @throws IllegalArgumentException if limit is non-positive number
     */
    public RecordBufferLimiterSink(@NotNull RecordBuffer targetBuffer, int limit) {
        // Runs only with assertions enabled. Without them, a nonzero starting position is caught
        // by the position check on the first append.
        assert targetBuffer.getPosition() == 0;

        if (limit <= 0) {
            throw new IllegalArgumentException("limit can't be negative or zero: " + limit);
        }

        this.targetBuffer = targetBuffer;
        this.limit = limit;
    }

    /**
     * Appends source RecordCursor to this RecordSink and passes data to the target RecordBuffer.
     * If amount of records in the target buffer reaches it's limit, this sink removes the oldest
     * records to make room for the new ones.
     */
    @Override
    public void append(RecordCursor cursor) {
        // Any outside read or write that moves the buffer position stops appends here.
        if (lastPosition != targetBuffer.getPosition()) {
            throw new IllegalStateException("RecordBuffer position was changed outside the sink - something went wrong");
        }

        // Removes the oldest records one at a time until one slot is free, so size never exceeds
        // limit. With limit 3 and size 3, one record is removed before the append.
        while (targetBuffer.size() >= limit) {
            targetBuffer.cleanup(targetBuffer.next());
        }

        RecordCursor writeCursor = targetBuffer.addDataAndCompactIfNeeded(cursor);
        // Copies the source event flags onto the stored record.
        writeCursor.setEventFlags(cursor.getEventFlags());

        // Remembered so the next append can detect outside movement of the position.
        lastPosition = targetBuffer.getPosition();
    }

    /**
     * Delegates to the target buffer, since this is a simple limiter (just wrapper around targetBuffer) indeed.
     *
     * @return capacity state of the target buffer
     */
    @Override
    public boolean hasCapacity() {
        return targetBuffer.hasCapacity();
    }
}
