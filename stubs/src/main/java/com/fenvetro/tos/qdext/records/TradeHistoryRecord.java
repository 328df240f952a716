// Stand-in for the trade history record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Trade history records: TradeHistory holds ticks, Trade.&lt;period&gt; holds candles of a fixed period.
 */
public class TradeHistoryRecord extends BaseCandleRecord {
    private final long aggregationPeriod;
    private final int iBid;
    private final int iAsk;
    private final int iOpenInterest;

    public TradeHistoryRecord(String name, long aggregationPeriod) {
        super(name);
        this.aggregationPeriod = aggregationPeriod;
        iBid = decimalField("Bid");
        iAsk = decimalField("Ask");
        iOpenInterest = decimalField("OpenInterest");
    }

    public double getBid(RecordCursor cursor) {
        return getDecimal(cursor, iBid);
    }

    public void setBid(RecordCursor cursor, double value) {
        setDecimal(cursor, iBid, value);
    }

    public double getAsk(RecordCursor cursor) {
        return getDecimal(cursor, iAsk);
    }

    public void setAsk(RecordCursor cursor, double value) {
        setDecimal(cursor, iAsk, value);
    }

    public double getOpenInterest(RecordCursor cursor) {
        return getDecimal(cursor, iOpenInterest);
    }

    public void setOpenInterest(RecordCursor cursor, double value) {
        setDecimal(cursor, iOpenInterest, value);
    }

    public long getRawOpenInterest(RecordCursor cursor) {
        return cursor.getLong(iOpenInterest);
    }

    public void setRawOpenInterest(RecordCursor cursor, long raw) {
        cursor.setLong(iOpenInterest, raw);
    }

    /**
     * The tick record, TradeHistory.
     */
    public static TradeHistoryRecord getInstance() {
        return (TradeHistoryRecord) ThinkorswimDataScheme.getInstance().findRecordByName("TradeHistory");
    }

    /**
     * Returns the trade history record of the given aggregation period in milliseconds (0 for
     * ticks), or {@code null}.
     */
    public static TradeHistoryRecord getInstanceByAggregationPeriod(long aggregationPeriod) {
        ThinkorswimDataScheme scheme = ThinkorswimDataScheme.getInstance();
        for (int i = 0; i < scheme.getRecordCount(); i++) {
            if (scheme.getRecord(i) instanceof TradeHistoryRecord &&
                ((TradeHistoryRecord) scheme.getRecord(i)).aggregationPeriod == aggregationPeriod)
            {
                return (TradeHistoryRecord) scheme.getRecord(i);
            }
        }
        return null;
    }

    /**
     * Price of a trade: a trade is a candle of one tick, so this is its close.
     */
    public double getPrice(RecordCursor cursor) {
        return getClose(cursor);
    }

    public void setPrice(RecordCursor cursor, double value) {
        setClose(cursor, value);
    }

    public long getRawPrice(RecordCursor cursor) {
        return getRawClose(cursor);
    }

    /**
     * Size of a trade, its volume.
     */
    public double getSize(RecordCursor cursor) {
        return getVolume(cursor);
    }

    public void setSize(RecordCursor cursor, double value) {
        setVolume(cursor, value);
    }

    /**
     * Aggregation period in milliseconds; 0 for the tick record.
     */
    public long getAggregationPeriod() {
        return aggregationPeriod;
    }
}
