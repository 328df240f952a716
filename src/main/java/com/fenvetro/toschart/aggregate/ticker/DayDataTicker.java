/*
 * Keeps one aggregated day candle per symbol, built from summary, trade and underlying records,
 * and sends it to a RecordSink whenever one of its fields changes. Each public process method
 * first calls refreshDayData. That method uses the trading day from DayInfoProvider to start a
 * fresh candle when the day has moved on. For settlement-priced symbols it also moves the finished
 * day into previousDayData, so a later settlement close can patch that day and send it again.
 * produceTick sends only once the current day has both a trade close and a summary open. The
 * transient providers are rebuilt by restoreAfterDeserialization, which must run before any
 * processing after deserialization.
 */
package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeIntervalFactory;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.aggregate.RolloverTradingDayCalculator;
import com.fenvetro.toschart.aggregate.SingleRecordBuffer;
import com.fenvetro.toschart.aggregate.TradingDayOffsetCalculator;
import com.fenvetro.toschart.aggregate.rule.TimedAggregateRule;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.util.SummaryRecordUtil;
import com.fenvetro.toschart.util.UnderlyingRecordUtil;
import com.fenvetro.util.RecordBufferPrinter;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbol;

import java.io.Serializable;
import java.util.OptionalDouble;
import java.util.concurrent.TimeUnit;

/**
 * Produces day ticks for symbols
 */
public class DayDataTicker implements Serializable {
    private static final Logging log = Logging.getLogging(DayDataTicker.class);
    /**
     * Trades whose last time differs from the provider clock by ten hours or more do not update
     * tradeLastTime. Such a trade cannot make hasTrade pass, and cannot count as a change, through
     * its time alone.
     */
    private static final long TRADE_TIMEOUT = TimeUnit.HOURS.toMillis(10);

    private static final long serialVersionUID = 8865428576827342235L;

    /**
     * Candle for the current trading day. refreshDayData stamps its time with the day start and
     * later compares that time to detect a day change.
     */
    private final SingleRecordBuffer<TradeHistoryRecord> dayData;
    /**
     * Created only for settlement symbols and null otherwise. Every access to it sits behind a
     * settlement check.
     */
    private SingleRecordBuffer<TradeHistoryRecord> previousDayData;
    /**
     * Day id of previousDayData. It is matched against a summary's day id or previous day id to
     * find that day's settlement close.
     */
    private int previousDayId;

    /**
     * Set once a settlement close is written for the current day. After that, processTrade stops
     * overwriting the close of a settlement candle. refreshDayData clears it on each day change.
     */
    private boolean settlementArrived;
    /**
     * Time of the last accepted trade, or the clock time when a settlement close arrived. hasTrade
     * requires it to fall on or after the current day start.
     */
    private long tradeLastTime;
    /**
     * For futures on a holiday, the start of the day whose summary arrived early. produceTick
     * stamps the sent candle with it, and 0 means it is unset.
     */
    private long nextDayStartTime;

    private final String symbol;
    private final boolean settlement;
    private final boolean futuresSymbol;
    /**
     * Transient, so it is null after deserialization until restoreAfterDeserialization rebuilds
     * it.
     */
    private transient DayInfoProvider tradeDayInfoProvider;
    private transient TimeProvider currentTimeProvider;

    public DayDataTicker(String symbol, TimeProvider currentTimeProvider) {
        this.symbol = symbol;
        DayInfoProvider dayInfoProvider = new DayInfoProvider(symbol, currentTimeProvider);
        // A candle is a settlement candle when the price attribute of its candle symbol is
        // SETTLEMENT. This decides whether summary closes are taken and whether a previous day is
        // kept.
        this.settlement = CandleSymbol.valueOf(symbol).getPrice() == CandlePrice.SETTLEMENT;
        this.futuresSymbol = SymbolUtil.isFuturesSymbol(symbol);
        this.dayData = SingleRecordBuffer.create(Constants.DAY_RECORD, symbol);

        if (settlement) {
            this.previousDayData = SingleRecordBuffer.create(Constants.DAY_RECORD, symbol);
        }

        this.tradeDayInfoProvider = dayInfoProvider;
        this.currentTimeProvider = currentTimeProvider;
    }

    public SingleRecordBuffer<TradeHistoryRecord> getDayData() {
        return dayData;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * After deserialization, call of this method is required to restore transient state.
     */
    public void restoreAfterDeserialization(TimeProvider currentTimeProvider) {
        // The new provider holds no cached DayInfo, so its first getDayInfo call computes the
        // trading day from the clock.
        this.tradeDayInfoProvider = new DayInfoProvider(symbol, currentTimeProvider);
        this.currentTimeProvider = currentTimeProvider;
    }

    public boolean hasSummary() {
        //have "day open" indicates that summary has arrived
        if (dayData.isEmpty()) {
            return false;
        }

        // The open stays NaN until a summary writes it, so a non-NaN open stands for an arrived
        // summary.
        return !WideDecimal.isNaN(dayData.getRecord().getRawOpen(dayData.getCursor()));
    }

    private boolean hasTrade(DayInfo dayInfo) {
        if (dayData.isEmpty()) {
            return false;
        }

        // The check adds the trade-day offset, so the test is tradeLastTime + tradeDayOffset <
        // dayStart. A trade from an earlier day does not count.
        if (dayInfo.isBeforeDayStart(tradeLastTime)) {
            return false;
        }

        // NOTE: can happen we dont have day start data under trades time for this
        // non-trading days for exchanges with non-standard close times
        if (!dayInfo.isTradingDay) {
            return false;
        }

        // The close is set by trades, or by a settlement summary for settlement candles.
        long rawClose = dayData.getRecord().getRawClose(dayData.getCursor());
        //rawClose field is NaN until trade arrived
        return !WideDecimal.isNaN(rawClose);
    }

    /**
     * Produces tick and sends it.
     * If tick is not complete produces nothing.
     * NOTE: Caller shall pass ticks from correct dayStart
     * NOTE: Caller shall call this method each time after summary or trade changed
     */
    protected void produceTick(RecordSink out) {
        // Both checks use the same DayInfo snapshot, so a day boundary crossed during the call
        // cannot mix two days.
        DayInfo dayInfo = tradeDayInfoProvider.getDayInfo();

        //if day does not have trade or summary, we have nothing to send
        if (!hasTrade(dayInfo) || !hasSummary()) {
            return;
        }

        RecordCursor dayCursor = dayData.getCursor();
        BaseCandleRecord dayRec = dayData.getRecord();

        long rawClose = dayRec.getRawClose(dayCursor);
        // A missing or zero open, high or low is replaced by the close. For example, open NaN and
        // close 101.5 give open 101.5. The values are written into the buffer, so the filled
        // values persist for later ticks.
        dayRec.setRawOpen(dayCursor, correctRawPrice(dayRec.getRawOpen(dayCursor), rawClose));
        dayRec.setRawHigh(dayCursor, correctRawPrice(dayRec.getRawHigh(dayCursor), rawClose));
        dayRec.setRawLow(dayCursor, correctRawPrice(dayRec.getRawLow(dayCursor), rawClose));

        // For futures on a holiday the candle is sent stamped with the next day's start, when one
        // is known, and its own time is put back afterwards.
        if (futuresSymbol && dayInfo.isHoliday()) {
            long time = dayData.getRecord().getTime(dayData.getCursor());

            if (nextDayStartTime != 0) {
                dayData.getRecord().setTime(dayData.getCursor(), nextDayStartTime);
            }

            dayData.retrieve(out);
            // The time must be restored because refreshDayData compares the candle time with
            // dayStart. Leaving nextDayStartTime in place would make the next call reset the day.
            dayData.getRecord().setTime(dayData.getCursor(), time);
        } else {
            dayData.retrieve(out);
        }
    }

    private static long correctRawPrice(long rawValue, long rawValueForReplace) {
        // NaN and zero both count as missing, and both take the replacement value.
        if (WideDecimal.isNaN(rawValue) || WideDecimal.signum(rawValue) == 0) {
            return rawValueForReplace;
        }

        return rawValue;
    }

    /** Processes any incoming summary. Immediately flushes tick to output. */
    public void processSummary(RecordCursor cur, SummaryRecord rec, RecordSink out) {
        // The refresh runs first so that a day that has just ended is already in previousDayData
        // when its settlement is looked for.
        refreshDayData();

        processSummaryForPrevious(cur, rec, out);

        DayInfo dayInfo = tradeDayInfoProvider.getDayInfo();
        int currentDayId = dayInfo.dayId();

        int dayId = rec.getRawDayId(cur);
        // A day id of 0 marks the fundamental format. It is merged without any day matching, and a
        // settlement close is never taken from it.
        if (dayId == 0) {
            processSummaryInFundamentalFormat(cur, rec, out);
            return;
        }
        // Summaries for past days do not touch the current candle. A previous day's settlement is
        // handled only through processSummaryForPrevious.
        if (dayId < currentDayId) {
            return;
        }

        boolean holidayRecord = futuresSymbol && dayInfo.isHoliday();

        // A summary for a later day is accepted only for futures on a holiday. Such a summary is
        // merged into the current candle, and its day start is remembered for produceTick.
        if (!holidayRecord && dayId > currentDayId) {
            return;
        }

        if (holidayRecord) {
            nextDayStartTime = Timing.CST.getById(dayId).day_start;
        }

        boolean modified = false;
        RecordCursor dayCursor = dayData.getCursor();
        TradeHistoryRecord dayRec = dayData.getRecord();

        // Fields are compared as raw values, and only real changes set modified, so a repeated
        // identical summary sends nothing.
        if (rec.getRawDayHighPrice(cur) != dayRec.getRawHigh(dayCursor)) {
            dayRec.setRawHigh(dayCursor, rec.getRawDayHighPrice(cur));

            modified = true;
        }

        if (rec.getRawDayLowPrice(cur) != dayRec.getRawLow(dayCursor)) {
            dayRec.setRawLow(dayCursor, rec.getRawDayLowPrice(cur));

            modified = true;
        }

        if (rec.getRawDayOpenPrice(cur) != dayRec.getRawOpen(dayCursor)) {
            dayRec.setRawOpen(dayCursor, rec.getRawDayOpenPrice(cur));

            modified = true;
        }

        // Open interest is compared raw but written through its decoded value.
        if (rec.getRawOpenInterest(cur) != dayRec.getRawOpenInterest(dayCursor)) {
            dayRec.setOpenInterest(dayCursor, rec.getOpenInterest(cur));

            modified = true;
        }

        long rawDayClosePrice = rec.getRawDayClosePrice(cur);

        // A summary close is taken only for settlement candles, only when it differs, and only
        // when SummaryRecordUtil marks it as a settlement close. tradeLastTime is then set to the
        // clock, so hasTrade can pass with no trades at all.
        if (!WideDecimal.isNaN(rawDayClosePrice) && (rawDayClosePrice != dayRec.getRawClose(dayCursor)) && settlement) {
            if (SummaryRecordUtil.isSettlementClosePrice(cur, false)) {
                tradeLastTime = currentTimeProvider.getTime();
                dayRec.setRawClose(dayCursor, rawDayClosePrice);
                modified = true;
                settlementArrived = true;

                log.info("Settlement price arrived for symbol " + dayData.getSymbol() +
                        ", new price: " + rec.getDayClosePrice(cur) + "; dayId = " + Timing.CST.getById(currentDayId));
            }
        }

        if (modified) {
            // The buffer is marked non-empty before produceTick, because hasTrade and hasSummary
            // both return false on an empty buffer.
            dayData.markAsNonEmpty();
            produceTick(out);
        }
    }

    /**
     * Processes any incoming summary for previous Day record.
     * Used only to set settlement close for previous day.
     * Retrieves processed dayData into output
     */
    private void processSummaryForPrevious(RecordCursor cur, SummaryRecord rec,
                                           RecordSink out) {
        // Runs only for settlement symbols, and only after at least one day has been moved into
        // previousDayData.
        if (!settlement || previousDayData.isEmpty()) {
            return;
        }

        TradeHistoryRecord dayRec = previousDayData.getRecord();
        double settlementClose = Double.NaN;
        double high, low;

        RecordCursor prevDayCursor = previousDayData.getCursor();
        high = dayRec.getHigh(prevDayCursor);
        low = dayRec.getLow(prevDayCursor);

        // The settlement can match in two ways. Either the summary's own day is the previous day
        // and it carries a current settlement close, or its previous day id matches and it carries
        // a previous-day settlement close.
        if (previousDayId == rec.getRawDayId(cur) && SummaryRecordUtil.isSettlementClosePrice(cur, false)) {
            //Settlement data can come with today's Summary
            settlementClose = rec.getDayClosePrice(cur);
            high = rec.getDayHighPrice(cur);
            low = rec.getDayLowPrice(cur);
        } else if (previousDayId == rec.getRawPrevDayId(cur) &&
                SummaryRecordUtil.isSettlementClosePrice(cur, true)) {
            //Normally it comes with next day's summary
            settlementClose = rec.getPrevDayClosePrice(cur);
            // Last trade is not always settlement price -> so HLC can be outside of previous close.
            high = Double.isNaN(high) ? settlementClose : Math.max(high, settlementClose);
            // The stored high and low are widened to include the settlement. For example, high 10,
            // low 9 and settlement 10.5 give high 10.5 and low 9. A NaN bound takes the settlement
            // itself.
            low = Double.isNaN(low) ? settlementClose : Math.min(low, settlementClose);
        }

        if (Double.isNaN(settlementClose)) {
            return;
        }

        double previousClose = dayRec.getClose(prevDayCursor);

        // The previous day is sent again only when its close actually changes, so repeated
        // settlement summaries produce no duplicates.
        if (Double.isNaN(previousClose) || previousClose != settlementClose) {
            log.info("Settlement price for previous day arrived for symbol " + previousDayData.getSymbol() +
                    ", new price: " + settlementClose + "; dayId = " + Timing.CST.getById(previousDayId));

            dayRec.setClose(prevDayCursor, settlementClose);
            dayRec.setHigh(prevDayCursor, high);
            dayRec.setLow(prevDayCursor, low);

            previousDayData.retrieve(out);
        }
    }

    private void processSummaryInFundamentalFormat(RecordCursor cur, SummaryRecord rec, RecordSink out) {
        // Reset records are dropped before any field is compared, so their zero prices never reach
        // the candle.
        if (isResetSummaryFundamentalRecord(cur, rec)) {
            return;
        }

        boolean modified = false;
        RecordCursor dayCursor = dayData.getCursor();
        TradeHistoryRecord dayRec = dayData.getRecord();

        if (rec.getRawDayHighPrice(cur) != dayRec.getRawHigh(dayCursor)) {
            dayRec.setRawHigh(dayCursor, rec.getRawDayHighPrice(cur));

            modified = true;
        }

        if (rec.getRawDayLowPrice(cur) != dayRec.getRawLow(dayCursor)) {
            dayRec.setRawLow(dayCursor, rec.getRawDayLowPrice(cur));

            modified = true;
        }

        if (rec.getRawDayOpenPrice(cur) != dayRec.getRawOpen(dayCursor)) {
            dayRec.setRawOpen(dayCursor, rec.getRawDayOpenPrice(cur));

            modified = true;
        }

        if (rec.getRawOpenInterest(cur) != dayRec.getRawOpenInterest(dayCursor)) {
            dayRec.setOpenInterest(dayCursor, rec.getOpenInterest(cur));

            modified = true;
        }

        if (modified) {
            dayData.markAsNonEmpty();
            produceTick(out);
        }
    }

    /**
     * Sometimes URD/FOREX send a special summary record which indicates the completion of day aggregation.
     * This summary does not contain any important information and should be ignored.
     * @return True if current summary is "reset"/"forex reset" record.
     */
    private static boolean isResetSummaryFundamentalRecord(RecordCursor cur, SummaryRecord rec) {
        // The zero test is made on both the raw and the decoded values. The record counts as a
        // reset when either test finds open, high and low all zero.
        boolean forexResetRecord = WideDecimal.signum(rec.getRawDayOpenPrice(cur)) == 0 &&
                WideDecimal.signum(rec.getRawDayHighPrice(cur)) == 0 && WideDecimal.signum(rec.getRawDayLowPrice(cur)) == 0;

        boolean resetRecord = TosMath.isZero(rec.getDayOpenPrice(cur)) && TosMath.isZero(rec.getDayHighPrice(cur)) &&
                TosMath.isZero(rec.getDayLowPrice(cur));

        return resetRecord || forexResetRecord;
    }

    /** Processes any incoming trade. Immediately flushes tick to output.  */
    public void processTrade(RecordCursor cur, TradeRecord rec, RecordSink out) {
        boolean modified = false;

        // The trade time is read before the refresh. The refresh uses only the clock, not this
        // time.
        long lastTime = rec.getLastTime(cur);

        refreshDayData();

        DayInfo currentDay = tradeDayInfoProvider.getDayInfo();

        boolean holidayRecord = futuresSymbol && currentDay.isHoliday();


        // Trades for a later day are dropped, except for futures on a holiday, where they feed the
        // current candle.
        if (!holidayRecord && rec.getRawDayId(cur) > currentDay.dayId()) {
            log.debug(String.format("Filtered out next day Trade for symbol: \"%s\", record: \"%s\"",
                    symbol, RecordBufferPrinter.printToString(cur)));
            return;
        }

        //trades below current day start are ignored to avoid week interval mess
        if (tradeDayInfoProvider.getDayInfo().isBeforeDayStart(lastTime)) {
            return;
        }

        //in case time stamp of trades is too far from current system time ,
        //it should not be taken into account if there isn't new received trade
        if (Math.abs(lastTime - currentTimeProvider.getTime()) < TRADE_TIMEOUT) {
            //we shall have state changed to change the ticker's state
            modified = tradeLastTime != lastTime;
            // Only trades within TRADE_TIMEOUT of the clock move tradeLastTime. A trade outside
            // the window can still update price and volume.
            tradeLastTime = lastTime;
        }

        long newPrice = rec.getRawLastPrice(cur);
        BaseCandleRecord record = dayData.getRecord();

        // For settlement candles set only once
        if (newPrice != record.getRawClose(dayData.getCursor()) && !(settlement && settlementArrived)) {
            // Once a settlement close has arrived, trades no longer overwrite the close of a
            // settlement candle. For other candles every price change is written.
            record.setRawClose(dayData.getCursor(), newPrice);

            modified = true;
        }

        double newVolume = rec.getVolume(cur);
        double oldVolume = record.getVolume(dayData.getCursor());

        // Double.compare treats NaN as equal to NaN, so a NaN volume that stays NaN is not a
        // change.
        if (Double.compare(oldVolume, newVolume) != 0) {
            record.setVolume(dayData.getCursor(), newVolume);

            modified = true;
        }

        if (modified) {
            // The increment passed is newVolume - oldVolume, since the record's volume is the
            // day's running total, e.g. 100 then 150 gives 50 at the new price. When only the time
            // changed, the increment is 0. A day just cleared reads NaN volume and counts as 0.
            double dayVolume = Double.isNaN(oldVolume) ? 0 : oldVolume;
            record.setVWAP(dayData.getCursor(), AggregationUtils.calculateVwap(dayVolume,
                    record.getVWAP(dayData.getCursor()), newVolume - dayVolume, WideDecimal.toDouble(newPrice)));

            dayData.markAsNonEmpty();
            produceTick(out);
        }
    }

    /**
     * Copies a volatility index from underlying records into the candle's implied volatility.
     * Records without an index, and unchanged values, are skipped.
     */
    public void processUnderlying(RecordCursor cur, UnderlyingRecord rec, RecordSink out) {
        refreshDayData();

        OptionalDouble optionalVolatilityIndex = UnderlyingRecordUtil.extractVolatilityIndex(cur);
        if (optionalVolatilityIndex.isEmpty()) {
            return;
        }

        double volatilityIndex = optionalVolatilityIndex.getAsDouble();
        boolean sameVolatility = TosMath.equals(volatilityIndex,
                dayData.getRecord().getImpVolatility(dayData.getCursor()));
        if (sameVolatility) {
            return;
        }

        dayData.getRecord().setImpVolatility(dayData.getCursor(), volatilityIndex);
        // The buffer was already marked non-empty by refreshDayData. produceTick still sends
        // nothing until both a trade and a summary are present.
        produceTick(out);
    }

    /**
     * Returns at once while the candle belongs to the current day start. Otherwise it archives the
     * old day when that applies and starts an empty candle at the new day start.
     */
    private void refreshDayData() {
        DayInfo dayInfo = tradeDayInfoProvider.getDayInfo();
        if (!dayData.isEmpty() && dayData.getTime() == dayInfo.dayStart) {
            return;
        }

        if (settlement && !dayData.isEmpty()) {
            // For futures, a holiday candle is not moved to the previous day, so previousDayData
            // keeps the last trading day that can still receive its settlement.
            boolean switchPrevDay = !futuresSymbol || !isHoliday(dayData);

            if (switchPrevDay) {
                previousDayData.processData(dayData.getCursor());
                // Stores the id of the archived day, so later summaries can be matched against it.
                previousDayId = Timing.CST.getByTime(previousDayData.getTime()).day_id;
            }

            // If previous DayData is holiday and previousDayData is empty then we should not set not empty state
            if (switchPrevDay || !previousDayData.isEmpty()) {
                // previousDayData is marked non-empty only if it was switched or already held
                // data. After a holiday-only roll, an empty previous day stays empty.
                previousDayData.markAsNonEmpty();
            }
        }

        // The candle is cleared and stamped with the new day start. Marking it non-empty here
        // makes the next refresh see the time match and return.
        dayData.reset();
        dayData.getRecord().setTime(dayData.getCursor(), dayInfo.dayStart);
        dayData.markAsNonEmpty();
        // State for the settlement and the holiday next day belongs to a single day, so it is
        // cleared with the candle.
        settlementArrived = false;
        nextDayStartTime = 0;
    }

    private static boolean isHoliday(SingleRecordBuffer<TradeHistoryRecord> dayData) {
        return Timing.CST.getByTime(dayData.getTime()).isHoliday();
    }

    /**
     * Caches a DayInfo for the symbol. It is recomputed through TimedAggregateRule only when the
     * clock, shifted by the trade-day offset, falls outside the cached [dayStart, dayEnd). For
     * futures, the day interval used is holiday-aware.
     */
    public static class DayInfoProvider {
        private final TimedAggregateRule timedRule;

        private final String symbol;
        private final TimeProvider currentTimeProvider;

        private final TradingDayOffsetCalculator tradingDayCalculator;

        /**
         * Volatile, so a DayInfo published inside the synchronized block is visible to readers
         * that do not take the lock.
         */
        private volatile DayInfo dayInfo;

        public DayInfoProvider(String symbol, TimeProvider currentTimeProvider) {
            this.symbol = symbol;
            this.tradingDayCalculator = new RolloverTradingDayCalculator(symbol);
            this.timedRule = new TimedAggregateRule(SymbolUtil.isFuturesSymbol(symbol) ?
                    TimeIntervalFactory.ONE_DAY_HOLIDAYS_AWARE : TimeIntervalFactory.ONE_DAY, tradingDayCalculator);
            this.currentTimeProvider = currentTimeProvider;
        }

        public DayInfo getDayInfo() {
            long clockTime = currentTimeProvider.getTime();

            long time;

            if (dayInfo == null) {
                // Before any DayInfo exists, the offset comes from the calculator. Afterwards the
                // cached offset is reused until the day is recomputed.
                time = clockTime +
                        tradingDayCalculator.getTradeDayOffset(clockTime);
            } else {
                time = clockTime + dayInfo.tradeDayOffset;
            }

            // A local copy keeps the check and the returned value on one snapshot, even if another
            // thread replaces the field.
            DayInfo dayInfo = this.dayInfo;

            // The interval is half-open. For example, with dayStart 1000 and dayEnd 2000, a time
            // of 2000 triggers recomputation, while 1999 keeps the cache.
            if (dayInfo == null || time < dayInfo.dayStart || time >= dayInfo.dayEnd) {
                // The lock is taken because next mutates timedRule. The start, offset and right
                // edge are read under the same lock so they stay consistent.
                synchronized (timedRule) {
                    timedRule.next(clockTime);

                    long dayOffset = timedRule.getTradeDayOffset();
                    long dayStart = timedRule.getStartTime();

                    Timing.Day day = Timing.CST.getByTime(dayStart);

                    // Whether the day is a trading day is decided by ChartSymbolUtil for the
                    // calendar day that contains dayStart.
                    dayInfo = this.dayInfo = new DayInfo(dayOffset, dayStart, timedRule.getRightEdge(),
                            ChartSymbolUtil.isTradingDay(day, symbol));
                }
            }

            return dayInfo;
        }

        @Override
        public String toString() {
            return "DayInfoProvider{" +
                    "trule=" + timedRule +
                    ", dayInfo=" + dayInfo +
                    ", symbol='" + symbol + '\'' +
                    '}';
        }
    }

    /**
     * An immutable snapshot of one trading day. It holds the offset, the [dayStart, dayEnd)
     * bounds, the trading flag and the matching calendar day.
     */
    private static class DayInfo {
        public final long tradeDayOffset;

        public final long dayStart;
        public final long dayEnd;

        public final boolean isTradingDay;

        private final Timing.Day day;

        public DayInfo(long tradeDayOffset, long dayStart, long dayEnd, boolean isTradingDay) {
            this.tradeDayOffset = tradeDayOffset;
            this.dayStart = dayStart;
            this.dayEnd = dayEnd;
            this.isTradingDay = isTradingDay;
            this.day = getDay(dayStart);
        }

        public boolean isBeforeDayStart(long time) {
            // The offset is added to the time before comparing. For example, time 1000 with offset
            // 500 against dayStart 1600 gives 1500 < 1600, so the time is before the day start.
            return time + tradeDayOffset < dayStart;
        }

        public int dayId() {
            return day.day_id;
        }

        public boolean isHoliday() {
            return day.isHoliday();
        }

        private static Timing.Day getDay(long time) {
            return Timing.CST.getByTime(time);
        }

        @Override
        public String toString() {
            return "DayInfo{" +
                    "tradeDayOffset=" + tradeDayOffset +
                    ", dayStart=" + dayStart +
                    ", dayEnd=" + dayEnd +
                    ", isTradingDay=" + isTradingDay +
                    ", day=" + day +
                    '}';
        }
    }
}
