// Stand-in for the corporate action record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * Base of the corporate action history records: time, status and web site.
 */
public abstract class CorpActionHistoryRecord extends DataRecordImpl {
    private final int iStatus;
    private final int oWebsite;

    protected CorpActionHistoryRecord(String name) {
        super(name, true);
        iStatus = intField("Status");
        oWebsite = objField("Website");
    }

    public int getStatus(RecordCursor cursor) {
        return cursor.getInt(iStatus);
    }

    public void setStatus(RecordCursor cursor, int value) {
        cursor.setInt(iStatus, value);
    }

    public String getWebsite(RecordCursor cursor) {
        return (String) cursor.getObj(oWebsite);
    }
}
