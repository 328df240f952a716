// Stand-in for the candle record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The candle record whose period comes from the candle symbol.
 */
public class CandleRecord extends BaseCandleRecord {
    private static final CandleRecord INSTANCE = new CandleRecord();

    private CandleRecord() {
        super("Candle");
    }

    public static CandleRecord getInstance() {
        return INSTANCE;
    }
}
