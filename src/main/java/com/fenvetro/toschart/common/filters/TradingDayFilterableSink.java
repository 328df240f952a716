/*
 * Passes on only candle records, those whose record is a BaseCandleRecord, that
 * QDTool.isTradingTimeRecord judges to fall in trading time.
 */
package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.util.QDTool;

public class TradingDayFilterableSink extends AbstractFilterableRecordSink {
    public TradingDayFilterableSink(RecordSink targetSink) {
        super(targetSink);
    }

    @Override
    protected boolean acceptCursor(RecordCursor cursor) {
        // Other record types are rejected, which also guards the cast below.
        if (!(cursor.getRecord() instanceof BaseCandleRecord)) {
            return false;
        }

        return QDTool.isTradingTimeRecord((BaseCandleRecord) cursor.getRecord(), cursor);
    }
}
