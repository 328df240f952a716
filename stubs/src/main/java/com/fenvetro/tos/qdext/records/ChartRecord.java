// Stand-in for the Chart record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The Chart record.
 */
public class ChartRecord extends DataRecordImpl {
    private static final ChartRecord INSTANCE = new ChartRecord();

    private final int oResponse;

    private ChartRecord() {
        super("Chart", false);
        oResponse = objField("Response");
    }

    public static ChartRecord getInstance() {
        return INSTANCE;
    }

    public Object getResponse(RecordCursor cursor) {
        return cursor.getObj(oResponse);
    }

    public void setResponse(RecordCursor cursor, Object value) {
        cursor.setObj(oResponse, value);
    }
}
