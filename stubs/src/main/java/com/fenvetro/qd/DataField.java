// Stand-in for a field of a QD data record.
package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * A named field of a record.
 */
public interface DataField {
    DataRecord getRecord();

    int getIndex();

    String getName();

    String getString(RecordCursor cursor);
}
