// Stand-in for the ConferenceCallHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The ConferenceCallHistory record.
 */
public class ConferenceCallHistoryRecord extends CorpActionHistoryRecord {
    private static final ConferenceCallHistoryRecord INSTANCE = new ConferenceCallHistoryRecord();

    private final int oReportingPeriod;
    private final int oConfCallWebsite;

    private ConferenceCallHistoryRecord() {
        super("ConferenceCallHistory");
        oReportingPeriod = objField("ReportingPeriod");
        oConfCallWebsite = objField("ConfCallWebsite");
    }

    public static ConferenceCallHistoryRecord getInstance() {
        return INSTANCE;
    }

    public String getReportingPeriod(RecordCursor cursor) {
        return (String) cursor.getObj(oReportingPeriod);
    }

    public void setReportingPeriod(RecordCursor cursor, String value) {
        cursor.setObj(oReportingPeriod, value);
    }

    public String getConfCallWebsite(RecordCursor cursor) {
        return (String) cursor.getObj(oConfCallWebsite);
    }
}
