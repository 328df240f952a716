/*
 * Zeroes implausibly large open interest in day trade-history records. Only the
 * Constants.DAY_RECORD record is accepted; any other record raises IllegalArgumentException. A
 * value above the threshold is written as 0 into a newly allocated cursor, and that cursor is
 * returned; otherwise the input cursor comes back as is.
 */
package com.fenvetro.toschart.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.common.Constants;

public class DayRecordCorrector implements RecordCorrector {
    private static final Logging log = Logging.getLogging(DayRecordCorrector.class);

    private static final TradeHistoryRecord TRADE_DAY = Constants.DAY_RECORD;
    public static final long DEFAULT_OPEN_INTEREST_THRESHOLD = 100000000;

    private final long openInterestThreshold;

    public DayRecordCorrector() {
        this(DEFAULT_OPEN_INTEREST_THRESHOLD);
    }

    public DayRecordCorrector(long openInterestThreshold) {
        this.openInterestThreshold = openInterestThreshold;
    }

    @Override
    public RecordCursor correctIfNeeded(RecordCursor cursor) {
        String recordName = cursor.getRecord().getName();
        // Compares by identity, so only that exact record instance passes.
        if (TRADE_DAY != cursor.getRecord()) {
            throw new IllegalArgumentException("Illegal record type: " + recordName);
        }

        double openInterest = TRADE_DAY.getOpenInterest(cursor);
        // Strictly greater: with the default, 150,000,000 becomes 0 while exactly 100,000,000 is
        // kept.
        if ((openInterest) > openInterestThreshold) {
            // The zero is written to this new cursor, not to the caller's cursor.
            RecordCursor correctedCursor = RecordCursor.allocate(cursor);
            TRADE_DAY.setOpenInterest(correctedCursor, 0);
            log.info("OpenInterest correction for " + recordName + ", " + QDTool.getSymbol(cursor)
                    + ": " + openInterest + " replaced with 0");

            return correctedCursor;
        }
        return cursor;
    }
}
