package com.fenvetro.toschart.describer;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.CandleAlignment;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.DailyCandle;
import com.dxfeed.promise.Promise;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The DescriberHistoricalDataProvider is an implementation of the {@link HistoricalDataProvider} interface
 * that gets the list of historical candle data records from dxfeed using chart request parameters.
 */
public final class DescriberHistoricalDataProvider implements HistoricalDataProvider {

    private static final Logging log = Logging.getLogging(DescriberHistoricalDataProvider.class);

    private final Clock clock;
    private final DXFeed feed;

    /**
     * Constructs the DescriberHistoricalDataProvider for the given dxfeed instance.
     */
    public DescriberHistoricalDataProvider(@NotNull DXFeed feed, @NotNull Clock clock) {
        this.feed = feed;
        this.clock = clock;
    }

    /**
     * This method provides list of historical candle data records needed for ChartRequest.
     * The start of the range is moved back by pastOffset bars.
     */
    @Override
    public Promise<List<MIRecord>> getHistoricalData(
        CompositeCandleSymbol symbol,
        final ChartAggregationPeriod period,
        ChartRange range,
        int pastOffset)
    {
        log.debug("Getting historical data for " + Describer.formatParams(symbol.toString(), period.getPeriod(),
            range));
        // The bar count is converted to a time span using the aggregation period value.
        final long pastOffsetMillis = ThinkScriptUtils.calcTimeByBarsCount(period.getValue(), pastOffset);
        CandleSymbol candleSymbol = CandleSymbol.valueOf(symbol.toString(), period.getPeriod());
        // A non-singular composite symbol is rebuilt with the default alignment and reparsed. That
        // way the range start below is computed from the same symbol that is requested.
        if (!symbol.isSingular()) {
            candleSymbol = CandleSymbol.valueOf(
                candleSymbol.toString(),
                CandleAlignment.DEFAULT);
            symbol = CompositeCandleSymbol.parseComposite(candleSymbol);
        }
        // Example: a begin date of 1,000,000 ms and an offset of 60,000 ms request data from
        // 940,000 ms.
        final long since = range.getBeginDate(clock.millis(), symbol) - pastOffsetMillis;

        return getHistoricalData(candleSymbol, since);
    }

    private Promise<List<MIRecord>> getHistoricalData(CandleSymbol symbol, long since) {
        Promise<List<MIRecord>> miRecordsPromise = new Promise<>();
        // Long.MAX_VALUE as the end time requests every candle from since onward.
        Promise<List<DailyCandle>> timeSeriesPromise =
            feed.getTimeSeriesPromise(DailyCandle.class, symbol, since, Long.MAX_VALUE);
        // Feed cancellation or error yields an empty list, not a failed promise. Describer then
        // reports "No data" instead of an exception.
        timeSeriesPromise.whenDone(candlesPromise -> {
            if (miRecordsPromise.isDone()) {
                return; // For fast cancel by error in connected promise
            }
            if (candlesPromise.isCancelled()) {
                log.warn("Could not get data for " + symbol);
                miRecordsPromise.complete(Collections.emptyList());
                return;
            }
            if (candlesPromise.hasException()) {
                log.warn("Could not get data for " + symbol, candlesPromise.getException());
                miRecordsPromise.complete(Collections.emptyList());
                return;
            }
            assert candlesPromise.hasResult();
            miRecordsPromise.complete(convertRecords(candlesPromise.getResult()));
        });

        // Cancellation flows downstream: cancelling the returned promise cancels the feed request.
        miRecordsPromise.whenDone(p -> {
            if (p.isCancelled() || p.hasException()) {
                timeSeriesPromise.cancel();
            }
        });

        return miRecordsPromise;
    }

    /**
     * Converts historical data from the list of DailyCandle instances received
     * from the DXFeed feed to the list of MIRecord.
     */
    private static List<MIRecord> convertRecords(List<DailyCandle> candles) {
        // Candles are converted one to one, in the order the feed returned them.
        List<MIRecord> res = new ArrayList<>();
        for (DailyCandle candle : candles) {
            final MIRecord aMIRecord;
            aMIRecord = new MIRecord(candle.getTime(), candle.getSequence(), candle.getOpen(),
                candle.getHigh(), candle.getLow(), candle.getClose(), candle.getVolume(),
                candle.getImpVolatility(), candle.getOpenInterest(), candle.getVWAP(),
                candle.getCount(), candle.getEventFlags());
            res.add(aMIRecord);
        }
        return res;
    }
}
