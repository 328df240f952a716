// Stand-in for the thinkScript engine's reader of candle and corporate action records into a market data holder.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.MarketDataHolder;

/**
 * Turns received records into bars (candle and trade history records) and corporate actions. A removed event
 * becomes an empty bar, which removes the bar of that time.
 */
public final class TradeHistoryRecordVisitor {
    private TradeHistoryRecordVisitor() {
    }

    public static void readDataIntoDataHolder(RecordProvider provider, MarketDataHolder holder) {
        RecordBuffer buffer = new RecordBuffer(RecordMode.FLAGGED_DATA);
        while (provider.retrieve(buffer)) {
            // retrieve everything available
        }
        CorpActionsRecordVisitor corpActions = new CorpActionsRecordVisitor(holder.getCorpActionsHolder());
        RecordCursor cursor;
        while ((cursor = buffer.next()) != null) {
            DataRecord record = cursor.getRecord();
            if (record instanceof TradeHistoryRecord || record instanceof CandleRecord) {
                DataRecordImpl rec = (DataRecordImpl) record;
                if (EventFlag.REMOVE_EVENT.in(cursor.getEventFlags()))
                    holder.addMiRecord(MIRecord.createEmptyRecordWithFlags(rec.getTime(cursor), EventFlag.REMOVE_EVENT));
                else
                    holder.addMiRecord(MIRecord.getRecord(rec, cursor));
            } else {
                corpActions.visit(cursor);
            }
        }
    }
}
