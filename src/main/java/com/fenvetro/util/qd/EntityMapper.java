/*
 * Turns cursors into entities and gives the index that orders and identifies them.
 */
package com.fenvetro.util.qd;

import com.fenvetro.qd.ng.RecordCursor;

public interface EntityMapper<T> {
    T map(RecordCursor cursor);

    boolean isRecordEmpty(RecordCursor cursor);

    long getIndex(T entity);

    long getIndexOfEmptyRecord(RecordCursor cursor);
}
