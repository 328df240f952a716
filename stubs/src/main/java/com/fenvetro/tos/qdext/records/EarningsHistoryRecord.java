// Stand-in for the EarningsHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The EarningsHistory record.
 */
public class EarningsHistoryRecord extends CorpActionHistoryRecord {
    private static final EarningsHistoryRecord INSTANCE = new EarningsHistoryRecord();

    private final int oReportingPeriod;
    private final int iActualEps;
    private final int iEstimatedEps;
    private final int iEstimatedEtype;
    private final int oActualUrl;
    private final int iActualDate;
    private final int iEstimatedTime;

    private EarningsHistoryRecord() {
        super("EarningsHistory");
        oReportingPeriod = objField("ReportingPeriod");
        iActualEps = decimalField("ActualEps");
        iEstimatedEps = decimalField("EstimatedEps");
        iEstimatedEtype = intField("EstimatedEtype");
        oActualUrl = objField("ActualUrl");
        iActualDate = longField("ActualDate");
        iEstimatedTime = intField("EstimatedTime");
    }

    public static EarningsHistoryRecord getInstance() {
        return INSTANCE;
    }

    public String getReportingPeriod(RecordCursor cursor) {
        return (String) cursor.getObj(oReportingPeriod);
    }

    public void setReportingPeriod(RecordCursor cursor, String value) {
        cursor.setObj(oReportingPeriod, value);
    }

    public double getActualEps(RecordCursor cursor) {
        return getDecimal(cursor, iActualEps);
    }

    public void setActualEps(RecordCursor cursor, double value) {
        setDecimal(cursor, iActualEps, value);
    }

    public double getEstimatedEps(RecordCursor cursor) {
        return getDecimal(cursor, iEstimatedEps);
    }

    public void setEstimatedEps(RecordCursor cursor, double value) {
        setDecimal(cursor, iEstimatedEps, value);
    }

    public int getEstimatedEtype(RecordCursor cursor) {
        return cursor.getInt(iEstimatedEtype);
    }

    public String getActualUrl(RecordCursor cursor) {
        return (String) cursor.getObj(oActualUrl);
    }

    public long getActualDate(RecordCursor cursor) {
        return cursor.getLong(iActualDate);
    }

    public int getEstimatedTime(RecordCursor cursor) {
        return cursor.getInt(iEstimatedTime);
    }
}
