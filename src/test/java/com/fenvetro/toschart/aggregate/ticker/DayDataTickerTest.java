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
import static com.fenvetro.toschart.aggregate.aggregator.HLOCAggregatorTest.assertBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Drives a day-bar ticker with trade and summary records whose clock is fixed at T0. The day bar
 * is expected only once a summary has arrived. From then on, the day's open, high and low come
 * from the summary, and the close and volume come from the latest trade. Trades carry the day's
 * cumulative volume, and the second test checks that the VWAP is derived from successive totals.
 */
public class DayDataTickerTest {
    /**
     * Day id and day start of T0 in the CST timing, so trades and summaries are stamped with the
     * same day the ticker considers current.
     */
    private static final int DAY_ID = Timing.CST.getByTime(T0).day_id;
    private static final long DAY_START = Timing.CST.getByTime(T0).day_start;

    /**
     * The volume argument is the running total for the day, not the size of this trade.
     */
    private static RecordCursor trade(long time, double price, double dayVolume) {
        TradeRecord rec = TradeRecord.getInstance();
        RecordCursor cur = QDTool.allocateCursor(rec, "IBM");
        rec.setLastTime(cur, time);
        rec.setRawDayId(cur, DAY_ID);
        rec.setLastPrice(cur, price);
        rec.setVolume(cur, dayVolume);
        return cur;
    }

    @Test
    public void dayBarNeedsSummaryAndTradeThenFollowsTrades() {
        // The supplier fixes the ticker's notion of now at T0.
        DayDataTicker ticker = new DayDataTicker("IBM", () -> T0);
        RecordBuffer out = new RecordBuffer();

        ticker.processTrade(trade(T0 - 60_000, 101.5, 1000), TradeRecord.getInstance(), out);
        assertTrue("no summary yet", out.isEmpty());

        SummaryRecord summary = SummaryRecord.getInstance();
        RecordCursor cur = QDTool.allocateCursor(summary, "IBM");
        summary.setRawDayId(cur, DAY_ID);
        summary.setDayOpenPrice(cur, 100);
        summary.setDayHighPrice(cur, 102);
        summary.setDayLowPrice(cur, 99.5);
        ticker.processSummary(cur, summary, out);
        assertTrue(ticker.hasSummary());
        // The bar published on the summary also carries the earlier trade: close 101.5 and volume
        // 1000.
        assertBar(Constants.DAY_RECORD, out.next(), DAY_START, 100, 102, 99.5, 101.5, 1000);

        ticker.processTrade(trade(T0, 103, 1500), TradeRecord.getInstance(), out);
        // A trade of the current day replaces close and volume and keeps the summary's open, high
        // and low.
        assertBar(Constants.DAY_RECORD, out.next(), DAY_START, 100, 102, 99.5, 103, 1500);

        // A trade of the previous day is ignored.
        ticker.processTrade(trade(DAY_START - 3_600_000, 90, 2000), TradeRecord.getInstance(), out);
        assertFalse(out.hasNext());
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
        ticker.processTrade(trade(T0, 101.5, 1000), TradeRecord.getInstance(), out);
        assertEquals(101.5, Constants.DAY_RECORD.getVWAP(out.next()), 1e-9);
        ticker.processTrade(trade(T0, 103, 1500), TradeRecord.getInstance(), out);
        // The total grows from 1000 to 1500, so 500 traded at 103: (1000 × 101.5 + 500 × 103) /
        // 1500 = 153,000 / 1500 = 102.
        assertEquals(102, Constants.DAY_RECORD.getVWAP(out.next()), 1e-9);
    }
}
