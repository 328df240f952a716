package com.fenvetro.toschart.util;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The object which receive records and return:
 *
 * 1) new record if record must be corrected.
 * 2) the same record if record correction is not needed.
 * 3) <code>null</code> if received record must be skipped.
 */
public interface RecordCorrector {

    /**
     * Callers treat null as a skip. Returning the same cursor means it needs no change.
     */
    RecordCursor correctIfNeeded(RecordCursor cur);
}
