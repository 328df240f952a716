/*
 * Static helpers for HLOC aggregation. They combine volume-weighted prices, find session barrier
 * times around a timestamp from SymbolTimes (rollover, regular-hours start and end), choose the
 * aggregator and the aggregate rule for a candle symbol, and sort candle types into price-based or
 * tick-based. No method keeps mutable state. The only field is a constant set of price-based
 * candle types, read by both isPriceBasedType overloads and by isPastOffsetSupported.
 */
package com.fenvetro.toschart.aggregate;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeIntervalFactory;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.toschart.aggregate.aggregator.HLOCAggregator;
import com.fenvetro.toschart.aggregate.rule.AggregateRule;
import com.fenvetro.toschart.aggregate.rule.TickAggregateRuleWithRollover;
import com.fenvetro.toschart.aggregate.rule.TimedAggregateRule;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandleAlignment;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The AggregationUtils class provides static utility methods for HLOC aggregation of records.
 */
public class AggregationUtils {
    private AggregationUtils() {
    }

    private static final Set<CandleType> PRICE_BASED_TYPES = EnumSet.of(
        CandleType.PRICE, CandleType.PRICE_MOMENTUM, CandleType.PRICE_RENKO);

    /**
     * Calculates the volume-weighted average price.
     *
     * @param sv summary volume for the current aggregate
     * @param sp summary price for the current aggregate
     * @param candleVolume volume for the current record
     * @param candlePrice price for the current record
     * @return volume-weighted average price of candleVolume and candlePrice
     */
    public static double calculateVwap(double sv, double sp, double candleVolume, double candlePrice) {
        // A record with no usable volume or price leaves the running average as it is when there
        // is prior volume, and gives NaN otherwise.
        if (Double.isNaN(candleVolume) || candleVolume <= 0 || Double.isNaN(candlePrice)) {
            return sv > 0 ? sp : Double.NaN;
        }
        // With no prior volume, the record's price becomes the average.
        if (Double.isNaN(sv) || sv <= 0 || Double.isNaN(sp)) {
            return candlePrice;
        }
        // Example: sv=100, sp=10 and a record of 50 at price 13 give (1000 + 650) / 150 = 11.
        return (sv * sp + candleVolume * candlePrice) / (sv + candleVolume);
    }

    /**
     * Returns the latest barrier not after time. It tries candidates from newest to oldest and
     * stops at the first one that is not later than time. Each barrier sits one unit past its
     * session event, and days come from the CST calendar.
     */
    public static long getLatestBarrierTime(long time, String symbol) {
        symbol = ChartSymbolUtil.getSymbolNameOnly(symbol);
        Timing.Day currDay = Timing.CST.getByTime(time);
        long rollover;
        // A symbol without regular hours only has rollover barriers, so only today's and the
        // previous day's rollover are checked.
        if (!SymbolTimes.hasRTH(currDay.day_id, symbol)) {
            rollover = SymbolTimes.getRolloverTime(currDay.day_id, symbol) + 1;
            if (rollover > time)
                // try previous day
                rollover = SymbolTimes.getRolloverTime(currDay.day_id - 1, symbol) + 1;
        } else {
            // Candidate order: today's rollover, today's RTH end, today's RTH start, the previous
            // day's rollover, then the previous day's RTH end.
            rollover = SymbolTimes.getRolloverTime(currDay.day_id, symbol) + 1;
            if (rollover > time)
                rollover = SymbolTimes.getRTHEndTime(currDay.day_id, symbol) + 1;
            if (rollover > time)
                rollover = SymbolTimes.getRTHStartTime(currDay.day_id, symbol) + 1;
            if (rollover > time)
                rollover = SymbolTimes.getRolloverTime(currDay.day_id - 1, symbol) + 1;
            if (rollover > time)
                rollover = SymbolTimes.getRTHEndTime(currDay.day_id - 1, symbol) + 1;
        }
        return rollover;
    }

    /**
     * Mirror of getLatestBarrierTime. It walks candidates from oldest to newest and keeps the
     * first one strictly after time, so a time that equals a barrier moves on to the next barrier.
     */
    public static long getNextBarrierTime(long time, String symbol) {
        symbol = ChartSymbolUtil.getSymbolNameOnly(symbol);
        Timing.Day currDay = Timing.CST.getByTime(time);
        long rollover;
        if (!SymbolTimes.hasRTH(currDay.day_id, symbol)) {
            rollover = SymbolTimes.getRolloverTime(currDay.day_id, symbol) + 1;
            if (rollover <= time)
                rollover = SymbolTimes.getRolloverTime(currDay.day_id + 1, symbol) + 1;
        } else {
            // Candidate order: the previous day's rollover, today's RTH start, today's RTH end,
            // today's rollover, then the next day's RTH start.
            rollover = SymbolTimes.getRolloverTime(currDay.day_id - 1, symbol) + 1;
            if (rollover <= time)
                rollover = SymbolTimes.getRTHStartTime(currDay.day_id, symbol) + 1;
            if (rollover <= time)
                rollover = SymbolTimes.getRTHEndTime(currDay.day_id, symbol) + 1;
            if (rollover <= time)
                rollover = SymbolTimes.getRolloverTime(currDay.day_id, symbol) + 1;
            if (rollover <= time)
                rollover = SymbolTimes.getRTHStartTime(currDay.day_id + 1, symbol) + 1;
        }
        return rollover;
    }

    /**
     * Takes the forex rollover of the EST day that contains time. Once time is past it, the result
     * moves 24 hours later. A time exactly at the rollover returns that rollover.
     */
    public static long getNextForexRollover(long time) {
        Timing.Day dayId = Timing.EST.getByTime(time);
        long forexRollover = SymbolTimes.getForexRollover(dayId.day_id);
        if (time > forexRollover) {
            // one day in milliseconds
            forexRollover += 86400000L;
        }
        return forexRollover;
    }

    public static HLOCAggregator createRecordAggregator(CandleSymbol symbol, TradeHistoryRecord srcRecord, String name, boolean enableHistoryEmulation) {
        // Returns null when the target record is the source record itself.
        if (name.equals(srcRecord.getName()))
            return null;
        // The period is detected from the target record, looked up by name, together with the
        // symbol.
        CandlePeriod candlePeriod = CandleRecordUtil.detectPeriod(getRecord(name), symbol);
        // With history emulation on, daily periods are aggregated from DAY_RECORD instead of the
        // given source record.
        if (enableHistoryEmulation && CandlePeriodUtil.isDaily(candlePeriod))
            srcRecord = Constants.DAY_RECORD;
        return HLOCAggregator.create(symbol, srcRecord, candlePeriod);
    }

    /**
     * Same as the four-argument form, with history emulation enabled.
     */
    public static HLOCAggregator createRecordAggregator(CandleSymbol symbol, TradeHistoryRecord srcRecord, String name) {
        return createRecordAggregator(symbol, srcRecord, name, true);
    }

    private static BaseCandleRecord getRecord(String name) {
        DataRecord dst_dr = QDTool.findRecord(name);
        // Any lookup result that is not a BaseCandleRecord, null included, fails this check and
        // throws.
        if (!(dst_dr instanceof BaseCandleRecord))
            throw new IllegalArgumentException("Illegal type of record with such name: " + name);
        return (BaseCandleRecord) dst_dr;
    }

    public static long getAggPeriodIntervalMillis(CandleSymbol symbol, BaseCandleRecord rec) {
        // For a null record or a CandleRecord, the interval comes from the symbol's period. Other
        // candle records use their own aggregation period, with negative values clamped to 0.
        if (rec == null || rec instanceof CandleRecord) {
            return symbol.getPeriod().getPeriodIntervalMillis();
        }
        long aggregationPeriod = rec.getAggregationPeriod();
        return aggregationPeriod < 0 ? 0 : aggregationPeriod;
    }

    public static boolean isPriceBasedType(CandleType candleType) {
        return PRICE_BASED_TYPES.contains(candleType);
    }

    /**
     * Checks if the type of a candle with the specified record and symbol is price-based
     *
     * @param record the record
     * @param symbol the symbol
     * @return returns true if the type of a candle is price-based
     */
    public static boolean isPriceBasedType(@NotNull DataRecord record, @NotNull String symbol) {
        // Only a CandleRecord can be price-based. The candle type is read from the period
        // attribute of the symbol string.
        if (!(record instanceof CandleRecord))
            return false;

        CandlePeriod period = CandlePeriod.getAttributeForSymbol(symbol);
        return isPriceBasedType(period.getType());
    }

    /**
     * Checks for tick aggregation.
     *
     * @param dataRecord the <tt>DataRecord</tt> to check
     * @param candlePeriod the candle period
     * @return <tt>true</tt> if and only if the data record is tick-aggregation,
     *          or <tt>false</tt> otherwise
     */
    public static boolean isTickAggregation(@NotNull DataRecord dataRecord, @NotNull CandlePeriod candlePeriod) {
        // Records that are not candle records are never tick aggregation. Trade-history records
        // decide from their own aggregation period, and all other candle records decide from the
        // period type.
        if (!(dataRecord instanceof BaseCandleRecord))
            return false;

        if (dataRecord instanceof TradeHistoryRecord)
            return isTickAggregation((TradeHistoryRecord)dataRecord);

        return candlePeriod.getType() == CandleType.TICK;
    }

    /**
     * Checks for tick aggregation.
     *
     * @param dataRecord the <tt>DataRecord</tt> to check
     * @return <tt>true</tt> if and only if the data record is tick-aggregation,
     *          or <tt>false</tt> otherwise
     */
    public static boolean isTickAggregation(@NotNull TradeHistoryRecord dataRecord) {
        // An aggregation period of zero or less means tick aggregation.
        return dataRecord.getAggregationPeriod() <= 0;
    }

    public static AggregateRule createAggregationRule(CandleSymbol symbol, CandlePeriod period) {
        String base = symbol.getBaseSymbol();
        CandleType type = period.getType();
        if (CandlePeriodUtil.isTimeBased(type)) {
            // Session-aligned symbols shift time intervals by the RTH start. The offset is
            // narrowed to int when it is passed on.
            long aggregatePrevOffset = symbol.getAlignment() == CandleAlignment.SESSION ?
                SymbolTimes.getStartOfRth(base) : 0;
            // Trading days for the time intervals are bounded by the base symbol's rollover.
            return new TimedAggregateRule(TimeIntervalFactory.createFromTimePeriod(period, (int)aggregatePrevOffset),
                new RolloverTradingDayCalculator(base));
        }

        if (type == CandleType.TICK) {
            // The tick count is passed negated. For example, a 100-tick period gives -100.
            return new TickAggregateRuleWithRollover(-(int)period.getValue(), base);
        }
        // Any candle type that is neither time-based nor TICK is rejected.
        throw new IllegalArgumentException("Unsupported period type: " + type);
    }

    public static boolean isPastOffsetSupported(@NotNull CandlePeriod period) {
        // A past offset is supported for every candle type except the price-based ones.
        return !isPriceBasedType(period.getType());
    }
}
