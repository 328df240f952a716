// Stand-in for the OptionHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The OptionHistory record.
 */
public class OptionHistoryRecord extends DataRecordImpl {
    private static final OptionHistoryRecord INSTANCE = new OptionHistoryRecord();

    private OptionHistoryRecord() {
        super("OptionHistory", true);
    }

    public static OptionHistoryRecord getInstance() {
        return INSTANCE;
    }
}
