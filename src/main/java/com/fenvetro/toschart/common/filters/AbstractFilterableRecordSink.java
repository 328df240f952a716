package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.ng.AbstractRecordSink;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;

/**
 * Abstract {@link RecordSink} which filters it's input records by some predicate
 * and only records which satisfy this predicate are passed to the target sink.
 *
 * Also this sink allows to keep information about total input and accepted record counts.
 */
public abstract class AbstractFilterableRecordSink extends AbstractRecordSink implements CountableRecordSink {
    private final RecordSink targetSink;

    /**
     * Plain int counters, which wrap after Integer.MAX_VALUE records.
     */
    private int totalRecordCount;
    private int acceptedRecordCount;

    /**
     * Creates instance of AbstractFilterableRecordSink with provided parameters.
     *
     * @param targetSink target RecordSink to pass accepted records to
     */
    protected AbstractFilterableRecordSink(RecordSink targetSink) {
        this.targetSink = targetSink;
    }

    /**
     * Checks whether the record pointed by the cursor should be accepted and passed to the target sink.
     * Predicate implementation depends on the concrete sink.
     *
     * @param cursor cursor which points to the record to be filtered
     *
     * @return true if the record should be accepted
     */
    protected abstract boolean acceptCursor(RecordCursor cursor);

    /**
     * Counts the source RecordCursor and passes it to the target RecordSink
     * if the filtering predicate of the concrete implementation accepts it.
     */
    @Override
    public void append(RecordCursor cursor) {
        // Counted before filtering, so rejected records are included. If the target append throws,
        // the record counts toward the total but not toward accepted, and so shows up as filtered.
        totalRecordCount++;

        if (acceptCursor(cursor)) {
            targetSink.append(cursor);
            acceptedRecordCount++;
        }
    }

    /**
     * Delegates to the target sink, since this is a simple filter, but never a buffer which may overflow.
     *
     * @return capacity state of the target sink
     */
    @Override
    public boolean hasCapacity() {
        return targetSink.hasCapacity();
    }

    /**
     * Returns total number of input records which had passed to this sink.
     *
     * @return total record count
     */
    public final int getTotalRecordCount() {
        return totalRecordCount;
    }

    /**
     * Returns number of records which were accepted and passed to the target RecordSink.
     *
     * @return accepted record count
     */
    @Override
    public final int getCount() {
        return acceptedRecordCount;
    }

    /**
     * Returns number of records which were filtered out by this sink.
     *
     * @return filtered record count
     */
    public final int getFilteredRecordCount() {
        // Includes records whose append to the target threw.
        return totalRecordCount - acceptedRecordCount;
    }
}
