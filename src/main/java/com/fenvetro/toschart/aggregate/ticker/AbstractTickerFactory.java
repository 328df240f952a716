/*
 * Creates tickers for chart symbols and routes incoming records to them. createTicker picks a
 * Ticker subclass from the record and candle period. subscribe then files the ticker in one of two
 * TickerMaps, daily or other, and counts it by record name. processIncomingData passes each cursor
 * through the daily or trade filter to the matching map, where every ticker for that symbol writes
 * into a per-thread RecordBuffer. flush then hands that buffer to the subclass's
 * processDataIfExists.
 */
package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.common.SubscriptionTimeRange;
import com.fenvetro.toschart.common.filters.DayRecordFilter;
import com.fenvetro.toschart.common.filters.RecordFilter;
import com.fenvetro.toschart.common.filters.SingleRecordFilter;
import com.fenvetro.toschart.util.DayRecordCorrector;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.toschart.util.RecordCorrector;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for all ticker factories.
 *
 */
public abstract class AbstractTickerFactory implements TickerFactory {

    /**
     * Open tickers per record name. subscribe increments the count and tickerClosed decrements it,
     * but an entry that reaches zero is kept rather than removed.
     */
    protected final ConcurrentMap<String, Integer> tickersByRecord = new ConcurrentHashMap<>();

    /**
     * Used only on cursors accepted by the daily filter, before they reach dayTickers. It is
     * protected, so a subclass may replace it.
     */
    protected RecordCorrector dayRecordCorrector = new DayRecordCorrector();

    private final TradeHistoryRecord srcRecord = Constants.TRADE_RECORD;

    private final RecordFilter filter = new SingleRecordFilter(srcRecord);

    private final RecordFilter dailyFilter = new DayRecordFilter();

    private final TickerMap tickerMap = new TickerMap();
    private final TickerMap dayTickers = new TickerMap();

    /**
     * Each thread has its own buffer. Output that processCursor writes is passed on only when
     * flush runs on that same thread.
     */
    private final ThreadLocal<RecordBuffer> output = ThreadLocal.withInitial(RecordBuffer::new);

    @Override
    public Ticker createTicker(CandleSymbol symbol, String recordName) {
        DataRecord qd = QDTool.findRecord(recordName);
        assert(qd != null);
        Ticker ticker;
        // This check comes first, so a Trade.Day subscription with a time range always gets a
        // plain Ticker, whatever class its record has.
        if ("Trade.Day".equals(recordName) && SubscriptionTimeRange.isWithTimeRange(symbol.toString()))
            ticker = new Ticker(this, recordName, symbol);
        else if (qd instanceof BaseCandleRecord)
            ticker = createCandleTicker(symbol, (BaseCandleRecord) qd);
        else if (QDTool.isCorporateActionRecord(qd) ||
                ((ThinkorswimDataRecord) qd).getRecordType() == MarketFieldRecord.OPTION_HISTORY)
            ticker = new Ticker(this, recordName, symbol);
        else
            throw new IllegalArgumentException(recordName + " is not supported for Tickers!");

        // The ticker is subscribed before it is returned, so it already receives ticks when the
        // caller gets it.
        subscribe(ticker);
        return ticker;
    }

    private Ticker createCandleTicker(CandleSymbol symbol, BaseCandleRecord rec) {
        String recordName = rec.getName();
        // For a TradeHistoryRecord the period comes from the record itself; for other candle
        // records it comes from the symbol.
        CandlePeriod period = rec instanceof TradeHistoryRecord ?
            CandleRecordUtil.getPeriodFromRecord((TradeHistoryRecord) rec) : symbol.getPeriod();

        CandleType type = period.getType();
        if (type == CandleType.TICK) {
            // A tick period of value 1.0 means every tick is its own candle, so it passes through
            // a PlainTicker. Any other count, such as 5 ticks, is aggregated.
            return period.getValue() == 1.0 ?
                new PlainTicker(this, recordName, symbol) :
                new TickAggregateLiveTicker(this, recordName, symbol);
        }

        // check if period is price based - this is 'real' aggregation case
        if (AggregationUtils.isPriceBasedType(type))
            return new PriceAggregateLiveTicker(this, recordName, symbol);
        else if (CandlePeriodUtil.isTimeBased(type))
            return new TimeAggregateLiveTicker(this, recordName, symbol);
        else
            throw new IllegalStateException(period + " period is not supported by server!");
    }

    /**
     * Add ticker to ticker map. After that it will receive ticks in processCursor method.
     */
    protected void subscribe(Ticker ticker) {
        // Daily subscriptions go to dayTickers, so they are fed only by records that the daily
        // filter accepts.
        if (QDTool.isDailySubscription(ticker.getRecord(), ticker.getSymbol())) {
            dayTickers.addTicker(ticker);
        } else {
            tickerMap.addTicker(ticker);
        }
        // The count key is getRecordName(), which is the same key tickerClosed decrements.
        ticker.onSubscription(getCurrentTimeProvider().getTime());
        tickersByRecord.compute(ticker.getRecordName(),
            (record, count) -> count == null ? 1 : count + 1);
    }

    /**
     * Get current time. The method can be overridden to provide a test TimeProvider.
     */
    protected TimeProvider getCurrentTimeProvider() {
        return TimeProvider.DEFAULT;
    }

    /**
     * Processes trade history data, always not null.
     */
    protected abstract void processDataIfExists(RecordBuffer rb);

    @Override
    public void processCursor(RecordCursor cursor, String symbol) {
        // The daily filter is tried first. A cursor it accepts is never offered to the trade
        // filter, so each record reaches at most one map.
        if (dailyFilter.accept(cursor.getRecord(), symbol)) {
            cursor = dayRecordCorrector.correctIfNeeded(cursor);
            dayTickers.processData(symbol, Constants.DAY_RECORD, cursor, output.get(), false);
        } else if (filter.accept(cursor.getRecord(), symbol)) {
            // Passing true makes TickerMap skip THO tickers outside trading time. Daily records
            // pass false, so they skip that check.
            tickerMap.processData(symbol, srcRecord, cursor, output.get(), true);
        }
    }

    @Override
    public void flush() {
        // The buffer is not cleared here; processDataIfExists receives it as it stands.
        processDataIfExists(output.get());
    }

    @Override
    public void processIncomingData(RecordSource buf) {
        // Reads cursors until next() returns null, then flushes once for the whole batch.
        for (RecordCursor cursor; (cursor = buf.next()) != null;) {
            String symbol = QDTool.getSymbol(cursor);
            processCursor(cursor, symbol);
        }
        flush();
    }

    @Override
    public void tickerClosed(Ticker ticker) {
        tickerMap.dropTicker(ticker);
        dayTickers.dropTicker(ticker);
        // computeIfPresent does nothing for a record name that was never counted.
        tickersByRecord.computeIfPresent(ticker.getRecordName(), (r, c) -> c - 1);
    }

    private static class TickerMap {
        private final ConcurrentMap<String, List<Ticker>> listBySymbol = new ConcurrentHashMap<>();
        /**
         * Serializes addTicker and dropTicker so the get-then-put and remove-when-empty steps
         * cannot interleave. processData reads without this lock and iterates a snapshot of the
         * CopyOnWriteArrayList.
         */
        private final Object lock = new Object();

        public void addTicker(Ticker ticker) {
            synchronized (lock) {
                // The key is the required symbol from ChartSymbolUtil, not the raw ticker symbol.
                // processData looks it up by the symbol string taken from the cursor.
                String symbol = ChartSymbolUtil.getRequiredSymbol(ticker.getSymbol(), ticker.getRecord());

                List<Ticker> list = listBySymbol.get(symbol);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    listBySymbol.put(symbol, list);
                }

                list.add(ticker);
            }
        }

        public void dropTicker(Ticker ticker) {
            synchronized (lock) {
                String symbol = ChartSymbolUtil.getRequiredSymbol(ticker.getSymbol(), ticker.getRecord());
                List<Ticker> list = listBySymbol.get(symbol);
                if (list != null) {
                    list.remove(ticker);
                    if (list.isEmpty()) {
                        // Removing empty lists lets processData return early for symbols that have
                        // no tickers.
                        listBySymbol.remove(symbol);
                    }
                }
            }
        }

        public void processData(String symbol, TradeHistoryRecord record,
                                RecordCursor cursor, RecordBuffer output, boolean intraday) {
            List<Ticker> list = listBySymbol.get(symbol);
            if (list == null)
                return;

            for (Ticker ticker : list) {
                if (intraday) {
                    boolean tho = ChartSymbolUtil.isTho(ticker.getSymbol());
                    // Only THO tickers are filtered here. The tick time is read from the cursor
                    // through the given record.
                    if (tho && !QDTool.isTradingTime(ticker.getSymbol(), record.getTime(cursor), record))
                        continue;
                }
                ticker.processTick(cursor, output);
            }
        }
    }
}
