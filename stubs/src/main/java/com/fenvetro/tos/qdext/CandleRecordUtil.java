// Stand-in for the candle record utility of the platform's QD scheme.
package com.fenvetro.tos.qdext;

import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

import org.jetbrains.annotations.NotNull;

/**
 * Maps candle periods to records: 1 tick is TradeHistory, a period with its own Trade.&lt;period&gt;
 * record uses it, every other period uses the Candle record with the period in the symbol.
 */
public class CandleRecordUtil {
    private CandleRecordUtil() {
    }

    @NotNull
    public static BaseCandleRecord getRecordByPeriod(@NotNull CandlePeriod period) {
        if (period.getType() == CandleType.TICK && period.getValue() == 1) {
            return TradeHistoryRecord.getInstance();
        }
        if (period.getValue() == 1 && (period.getType() == CandleType.MINUTE || period.getType() == CandleType.HOUR ||
            period.getType() == CandleType.DAY))
        {
            TradeHistoryRecord record = TradeHistoryRecord.getInstanceByAggregationPeriod(period.getPeriodIntervalMillis());
            if (record != null) {
                return record;
            }
        }
        return CandleRecord.getInstance();
    }

    /**
     * Period of a trade history record: 1 tick for TradeHistory, else its aggregation period.
     */
    @NotNull
    public static CandlePeriod getPeriodFromRecord(@NotNull TradeHistoryRecord record) {
        long millis = record.getAggregationPeriod();
        if (millis <= 0) {
            return CandlePeriod.TICK;
        }
        for (CandleType type : new CandleType[] {CandleType.DAY, CandleType.HOUR, CandleType.MINUTE, CandleType.SECOND}) {
            if (millis % type.getPeriodIntervalMillis() == 0) {
                return CandlePeriod.valueOf(millis / type.getPeriodIntervalMillis(), type);
            }
        }
        return CandlePeriod.valueOf(millis / 1000.0, CandleType.SECOND);
    }

    /**
     * Period of a record for a symbol: a trade history record has its own, the Candle record takes
     * the symbol's.
     */
    @NotNull
    public static CandlePeriod detectPeriod(@NotNull BaseCandleRecord record, @NotNull CandleSymbol symbol) {
        return record instanceof TradeHistoryRecord ? getPeriodFromRecord((TradeHistoryRecord) record) : symbol.getPeriod();
    }

    @NotNull
    public static CandlePeriod detectPeriod(@NotNull BaseCandleRecord record, @NotNull String symbol) {
        return record instanceof TradeHistoryRecord ? getPeriodFromRecord((TradeHistoryRecord) record) :
            CandlePeriod.getAttributeForSymbol(symbol);
    }
}
