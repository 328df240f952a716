// Stand-in for the SplitHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The SplitHistory record.
 */
public class SplitHistoryRecord extends CorpActionHistoryRecord {
    private static final SplitHistoryRecord INSTANCE = new SplitHistoryRecord();

    private final int iNumerator;
    private final int iDenominator;

    private SplitHistoryRecord() {
        super("SplitHistory");
        iNumerator = decimalField("Numerator");
        iDenominator = decimalField("Denominator");
    }

    public static SplitHistoryRecord getInstance() {
        return INSTANCE;
    }

    public double getNumerator(RecordCursor cursor) {
        return getDecimal(cursor, iNumerator);
    }

    public void setNumerator(RecordCursor cursor, double value) {
        setDecimal(cursor, iNumerator, value);
    }

    public double getDenominator(RecordCursor cursor) {
        return getDecimal(cursor, iDenominator);
    }

    public void setDenominator(RecordCursor cursor, double value) {
        setDecimal(cursor, iDenominator, value);
    }
}
