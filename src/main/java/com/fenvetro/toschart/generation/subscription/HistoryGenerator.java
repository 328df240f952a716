package com.fenvetro.toschart.generation.subscription;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.HistorySubscriptionFilter;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.aggregate.AggregationSink;
import com.fenvetro.toschart.aggregate.aggregator.DefaultPriceAggregatorProvider;
import com.fenvetro.toschart.aggregate.aggregator.HLOCPriceAggregator;
import com.fenvetro.toschart.generation.HistoricRecord;
import com.fenvetro.toschart.generation.HistoricRecordGenerator;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.QdRecordTestHelper;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates historic candle data for a candle subscription.
 */
public class HistoryGenerator {
    private static final Logging log = Logging.getLogging(HistoryGenerator.class);

    static {
        // we disable debug for whole class. Set true for using debug from this file
        log.configureDebugEnabled(false);
    }

    /**
     * Ticks of each generated record in price-aggregated history: its open, high, low and close.
     */
    private static final int TICKS_PER_RECORD = 4;

    /**
     * The time that the time-aggregated histories of this process count their bars from.
     */
    private static final long ORIGIN = System.currentTimeMillis();

    private final HistoricRecordGenerator generator;
    private HistoricRecord lastRecord;
    private long lastTime;
    private HLOCPriceAggregator lastPriceAggregator;

    public HistoryGenerator(HistoricRecordGenerator generator) {
        this.generator = generator;
    }

    /**
     * sinceQdTime is QD time. The end is capped at the current time, so no history lies in the
     * future.
     */
    RecordBuffer generateHistoricData(CandleSymbol candleSymbol, BaseCandleRecord record, long sinceQdTime) {
        long tillTime = ChartSymbolUtil.getTillTime(candleSymbol);
        tillTime = Math.min(System.currentTimeMillis(), tillTime);
        long sinceTime = QDTool.qdTimeToMs(sinceQdTime);
        return generateHistoricDataTillTime(candleSymbol, record, sinceTime, tillTime);
    }

    /**
     * Receives all parameters in milliseconds
     */
    public RecordBuffer generateHistoricDataTillTime(CandleSymbol candleSymbol, BaseCandleRecord record, long sinceTime,
        long tillTime)
    {
        debugSubscription(candleSymbol, record, sinceTime, tillTime);
        String symbolExpression = candleSymbol.toString();
        // The scheme's history subscription filter caps how many bars are generated.
        int maxRecords = getMaxRecords(record, symbolExpression);
        CandlePeriod candlePeriod = CandleRecordUtil.detectPeriod(record, candleSymbol);
        boolean isTickAggregated = candlePeriod.getType() == CandleType.TICK;
        if (isTickAggregated) {
            int tickCount = (int) candlePeriod.getValue();
            return generateTickAggregatedData(record, symbolExpression, maxRecords, sinceTime, tillTime, tickCount);
        } else if (candlePeriod.getType() == CandleType.PRICE || candlePeriod.getType() == CandleType.PRICE_RENKO) {
            return generatePriceAggregatedData(candleSymbol, candlePeriod, maxRecords, sinceTime, tillTime);
        } else {
            long period = candlePeriod.getPeriodIntervalMillis();
            return generateTimeAggregatedData(record, symbolExpression, maxRecords, sinceTime, tillTime, period);
        }
    }

    private static void debugSubscription(CandleSymbol candleSymbol, BaseCandleRecord record, long sinceTime,
        long tillTime)
    {
        if (log.debugEnabled()) {
            log.debug("Incoming subscription: " + String.join(", ", "symbol: " + candleSymbol.toString(),
                    "period: " + CandleRecordUtil.detectPeriod(record, candleSymbol).toString(),
                    "aggr period : " + record.getAggregationPeriod(), "since " + sinceTime, "till " + tillTime,
                    "with record: " + record.toString()));
        }
    }

    /**
     * Bars step from sinceTime by periodMillis and stop at maxRecords or before tillTime. Since 0,
     * till 180000 and period 60000 give bars at 0, 60000 and 120000. Each bar time is trimmed to
     * whole seconds, so 61500 becomes 61000.
     */
    private RecordBuffer generateTimeAggregatedData(BaseCandleRecord record, String symbolExpression, int maxRecords,
        long sinceTime, long tillTime, long periodMillis)
    {
        assert periodMillis > 0;
        RecordBuffer input = new RecordBuffer();
        // The records of the bars from maxRecords periods before ORIGIN, on the grid of sinceTime, up to sinceTime are
        // skipped, so a bar's values depend on its time alone and not on the since time of the subscription.
        long first = ORIGIN - maxRecords * periodMillis;
        for (long t = first + Math.floorMod(sinceTime - first, periodMillis); t < sinceTime; t += periodMillis) {
            generator.generate();
        }
        long time = sinceTime;
        long lastRecordTime = time;
        HistoricRecord historicRecord = null;
        for (int i = 0; i < maxRecords && time < tillTime; i++, time += periodMillis) {
            historicRecord = generator.generate();
            QdRecordTestHelper.addHlocRecord(input, record, symbolExpression, trimMillisToSeconds(time), historicRecord.getHigh(), historicRecord.getLow(),
                historicRecord.getOpen(), historicRecord.getClose(), historicRecord.getVolume(), 0,
                historicRecord.getImpVolatility(), historicRecord.getTickCount());
            lastRecordTime = time;
        }
        // The last bar is kept only for daily-interval records. It is null when no bar was
        // generated.
        if (QDTool.isDailyIntervalRecord(record)) {
            this.lastRecord = historicRecord;
        } else {
            this.lastRecord = null;
        }
        // This is the last bar's time, or sinceTime when there are no bars.
        lastTime = trimMillisToSeconds(lastRecordTime);
        return input;
    }

    private RecordBuffer generateTickAggregatedData(BaseCandleRecord record, String symbolExpression, int maxRecords,
        long sinceTime, long tillTime, int tickCount)
    {
        RecordBuffer input = new RecordBuffer();
        // Spreads maxRecords bars evenly. Since 0, till 10000 and max 4 give a step of 2500 and
        // bars at 0, 2500, 5000 and 7500.
        long periodMillis = (tillTime - sinceTime) / maxRecords;
        long time = sinceTime;
        log.info("Generating tick aggr data with tickCount == " + tickCount);
        int i = 0;
        while (i < maxRecords) {
            HistoricRecord historicRecord = generator.generate();
            // Single-tick periods become trade history records priced at the close. Other tick
            // counts become HLOC bars.
            if (tickCount == 1) {
                int exchangeCode = 0;
                input.add(QdRecordTestHelper.createTradeHistoryRecord(symbolExpression, time, exchangeCode,
                        historicRecord.getClose(), historicRecord.getClose(), historicRecord.getClose(),
                        historicRecord.getImpVolatility(), (int) historicRecord.getVolume()));
            } else {
                QdRecordTestHelper.addHlocRecord(input, record, symbolExpression, time, historicRecord.getHigh(), historicRecord.getLow(),
                    historicRecord.getOpen(), historicRecord.getClose(), historicRecord.getVolume(), 0,
                    historicRecord.getImpVolatility(), tickCount);
            }
            i++;
            time += periodMillis;
        }
        // One step past the last bar, untrimmed, unlike the time-aggregated case.
        lastTime = time;
        return input;
    }

    /**
     * Ticks at the open, high, low and close of each generated record go through a price aggregator of the period;
     * it cuts a bar each time their price spans the range. Records are generated until they give maxRecords bars,
     * or until their ticks fill every whole second of the range; the ticks are then spread evenly over the range,
     * at distinct rising whole seconds from sinceTime. The newest maxRecords bars are returned. The aggregator,
     * holding the last unfinished bar, is kept for the live ticks.
     */
    private RecordBuffer generatePriceAggregatedData(CandleSymbol candleSymbol, CandlePeriod candlePeriod,
        int maxRecords, long sinceTime, long tillTime)
    {
        long seconds = (tillTime - sinceTime) / 1000;
        List<HistoricRecord> records = new ArrayList<>();
        RecordBuffer counted = new RecordBuffer();
        AggregationSink counter = new AggregationSink(counted, new DefaultPriceAggregatorProvider()
                .createAggregator(candleSymbol, candlePeriod, true));
        while (counted.size() < maxRecords && (records.size() + 1) * TICKS_PER_RECORD <= seconds) {
            HistoricRecord historicRecord = generator.generate();
            appendTicks(counter, candleSymbol, historicRecord, records.size() * TICKS_PER_RECORD, 0, 1000, 1);
            records.add(historicRecord);
        }
        RecordBuffer output = new RecordBuffer();
        HLOCPriceAggregator aggregator = new DefaultPriceAggregatorProvider()
                .createAggregator(candleSymbol, candlePeriod, true);
        AggregationSink sink = new AggregationSink(output, aggregator);
        int ticks = records.size() * TICKS_PER_RECORD;
        for (int i = 0; i < records.size(); i++) {
            appendTicks(sink, candleSymbol, records.get(i), i * TICKS_PER_RECORD, sinceTime, tillTime - sinceTime, ticks);
        }
        sink.pushUnfinishedAggregate();
        // The newest maxRecords bars are kept.
        RecordBuffer newest = new RecordBuffer();
        output.rewind();
        RecordCursor cursor;
        for (int i = maxRecords - output.size(); (cursor = output.next()) != null; i++) {
            if (i >= 0) {
                newest.add(cursor);
            }
        }
        lastPriceAggregator = aggregator;
        lastRecord = null;
        lastTime = tillTime;
        return newest;
    }

    /**
     * Appends the record's ticks, the tick of index k at the whole second of sinceTime + span * k / ticks.
     */
    private static void appendTicks(AggregationSink sink, CandleSymbol candleSymbol, HistoricRecord historicRecord,
        int firstTick, long sinceTime, long span, long ticks)
    {
        double[] prices = {historicRecord.getOpen(), historicRecord.getHigh(), historicRecord.getLow(),
            historicRecord.getClose()};
        for (int i = 0; i < TICKS_PER_RECORD; i++) {
            long time = trimMillisToSeconds(sinceTime + span * (firstTick + i) / ticks);
            sink.append(QdRecordTestHelper.createTradeHistoryRecord(candleSymbol.getBaseSymbol(), time,
                prices[i], historicRecord.getImpVolatility(), historicRecord.getVolume() / TICKS_PER_RECORD));
        }
    }

    private static int getMaxRecords(DataRecord record, String symbolExpression) {
        HistorySubscriptionFilter hsubFilter = ThinkorswimDataScheme.getInstance()
                .getService(HistorySubscriptionFilter.class);
        return hsubFilter.getMaxRecordCount(record, QDTool.getDefaultCodec().encode(symbolExpression), symbolExpression);
    }

    /**
     * Generates a new record on every call.
     */
    HistoricRecord getRecord() {
        return generator.generate();
    }

    /**
     * The price aggregator at the end of the last price-aggregated history, null for other periods.
     */
    public HLOCPriceAggregator getLastPriceAggregator() {
        return lastPriceAggregator;
    }

    HistoricRecord getLastRecord() {
        return lastRecord;
    }

    long getLastTime() {
        return lastTime;
    }

    private static long trimMillisToSeconds(long time) {
        return time / 1000 * 1000;
    }

}
