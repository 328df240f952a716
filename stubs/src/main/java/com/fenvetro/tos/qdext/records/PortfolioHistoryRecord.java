// Stand-in for the PortfolioHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The PortfolioHistory record.
 */
public class PortfolioHistoryRecord extends DataRecordImpl {
    private static final PortfolioHistoryRecord INSTANCE = new PortfolioHistoryRecord();

    private final int iPLOpen;
    private final int iGkPLOpen;
    private final int iTotalCash;
    private final int iForexCash;
    private final int iNetLiq;

    private PortfolioHistoryRecord() {
        super("PortfolioHistory", true);
        iPLOpen = decimalField("PLOpen");
        iGkPLOpen = decimalField("GkPLOpen");
        iTotalCash = decimalField("TotalCash");
        iForexCash = decimalField("ForexCash");
        iNetLiq = decimalField("NetLiq");
    }

    public static PortfolioHistoryRecord getInstance() {
        return INSTANCE;
    }

    public double getPLOpen(RecordCursor cursor) {
        return getDecimal(cursor, iPLOpen);
    }

    public double getGkPLOpen(RecordCursor cursor) {
        return getDecimal(cursor, iGkPLOpen);
    }

    public double getTotalCash(RecordCursor cursor) {
        return getDecimal(cursor, iTotalCash);
    }

    public void setTotalCash(RecordCursor cursor, double value) {
        setDecimal(cursor, iTotalCash, value);
    }

    public double getForexCash(RecordCursor cursor) {
        return getDecimal(cursor, iForexCash);
    }

    public double getNetLiq(RecordCursor cursor) {
        return getDecimal(cursor, iNetLiq);
    }

    public void setNetLiq(RecordCursor cursor, double value) {
        setDecimal(cursor, iNetLiq, value);
    }
}
