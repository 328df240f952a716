package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;

import java.util.function.Predicate;

/**
 * FilterableRecordSink which allows to provide custom filtering predicate.
 */
public class FilterableRecordSink extends AbstractFilterableRecordSink {
    /**
     * The predicate sees the same cursor that is then appended to the target, so any change it
     * makes to the cursor reaches the target.
     */
    private final Predicate<RecordCursor> filterPredicate;

    /**
     * Creates instance of FilterableRecordSink with provided parameters.
     *
     * @param targetSink    target RecordSink to pass accepted records to
     * @param filterPredicate filtering predicate
     */
    public FilterableRecordSink(RecordSink targetSink, Predicate<RecordCursor> filterPredicate) {
        super(targetSink);

        // There is no null check; a null predicate fails with NullPointerException on the first
        // append.
        this.filterPredicate = filterPredicate;
    }

    /**
     * Checks whether the record pointed by the cursor should be accepted and passed to the target sink.
     * Predicate implementation is provided via the constructor.
     *
     * @param cursor cursor which points to the record to be filtered
     *
     * @return true if the record should be accepted
     */
    @Override
    protected boolean acceptCursor(RecordCursor cursor) {
        return filterPredicate.test(cursor);
    }
}
