// Stand-in for the Quote record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The Quote record.
 */
public class QuoteRecord extends DataRecordImpl {
    private static final QuoteRecord INSTANCE = new QuoteRecord();

    private final int iBidPrice;
    private final int iAskPrice;

    private QuoteRecord() {
        super("Quote", false);
        iBidPrice = decimalField("BidPrice");
        iAskPrice = decimalField("AskPrice");
    }

    public static QuoteRecord getInstance() {
        return INSTANCE;
    }

    public double getBidPrice(RecordCursor cursor) {
        return getDecimal(cursor, iBidPrice);
    }

    public void setBidPrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iBidPrice, value);
    }

    public double getAskPrice(RecordCursor cursor) {
        return getDecimal(cursor, iAskPrice);
    }

    public void setAskPrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iAskPrice, value);
    }
}
