package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.Timing;
import org.junit.Test;

import static com.fenvetro.toschart.aggregate.aggregator.HLOCAggregatorTest.T0;
import static org.junit.Assert.assertEquals;

public class DayDataTickerVwapTest {
    private static final int DAY_ID = Timing.CST.getByTime(T0).day_id;

    private static RecordCursor trade(double price, double dayVolume) {
        TradeRecord rec = TradeRecord.getInstance();
        RecordCursor cur = QDTool.allocateCursor(rec, "IBM");
        rec.setLastTime(cur, T0);
        rec.setRawDayId(cur, DAY_ID);
        rec.setLastPrice(cur, price);
        rec.setVolume(cur, dayVolume);
        return cur;
    }

    @Test
    public void dailyVwapIsTheVolumeWeightedMeanOfTheDaysTrades() {
        DayDataTicker ticker = new DayDataTicker("IBM", () -> T0);
        RecordBuffer out = new RecordBuffer();
        SummaryRecord summary = SummaryRecord.getInstance();
        RecordCursor cur = QDTool.allocateCursor(summary, "IBM");
        summary.setRawDayId(cur, DAY_ID);
        summary.setDayOpenPrice(cur, 100);
        ticker.processSummary(cur, summary, out);

        // The day's volume is a running total: 1000 at 101.5, then 500 more at 103.
        ticker.processTrade(trade(101.5, 1000), TradeRecord.getInstance(), out);
        assertEquals(101.5, Constants.DAY_RECORD.getVWAP(out.next()), 1e-9);
        ticker.processTrade(trade(103, 1500), TradeRecord.getInstance(), out);
        assertEquals(102, Constants.DAY_RECORD.getVWAP(out.next()), 1e-9);
    }
}
