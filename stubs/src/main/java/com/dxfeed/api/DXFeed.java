// Stand-in for the market-data feed of the feed API: time series answered from a candle file.
package com.dxfeed.api;

import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.DailyCandle;
import com.dxfeed.promise.Promise;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Source of candle time series. {@link #fromCandleFile} makes a feed that answers from a CSV file of
 * lines {@code symbol,time,open,high,low,close,volume} (a candle symbol such as {@code AAPL{=d}},
 * a time as {@code yyyy-MM-dd} or {@code yyyy-MM-ddTHH:mm} in UTC; {@code #} starts a comment).
 */
public abstract class DXFeed {

    /**
     * Requests the candles of the symbol with times in [fromTime, toTime], oldest first. The
     * promise completes asynchronously; cancelling it drops the request.
     */
    public abstract <E> Promise<List<E>> getTimeSeriesPromise(Class<E> eventType, Object symbol,
        long fromTime, long toTime);

    /**
     * Makes a feed from a candle file: a file path, else a class-path resource of that name.
     */
    public static DXFeed fromCandleFile(String location) throws IOException {
        List<DailyCandle> candles = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(location), StandardCharsets.UTF_8))) {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                String[] f = line.split(",");
                if (f.length != 7)
                    throw new IOException(location + ":" + lineNumber + ": expected 7 fields, got " + f.length);
                DailyCandle candle = new DailyCandle(CandleSymbol.valueOf(f[0].trim()));
                candle.setTime(parseTime(f[1].trim()));
                candle.setOpen(Double.parseDouble(f[2].trim()));
                candle.setHigh(Double.parseDouble(f[3].trim()));
                candle.setLow(Double.parseDouble(f[4].trim()));
                candle.setClose(Double.parseDouble(f[5].trim()));
                candle.setVolume(Double.parseDouble(f[6].trim()));
                candles.add(candle);
            }
        }
        candles.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        return new CandleFileFeed(candles);
    }

    private static InputStream open(String location) throws IOException {
        Path path = Paths.get(location);
        if (Files.isRegularFile(path))
            return Files.newInputStream(path);
        InputStream in = DXFeed.class.getClassLoader().getResourceAsStream(location);
        if (in == null)
            throw new IOException("Candle file not found: " + location);
        return in;
    }

    private static long parseTime(String s) {
        return (s.indexOf('T') >= 0 ? LocalDateTime.parse(s) : LocalDate.parse(s).atStartOfDay())
            .toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static final class CandleFileFeed extends DXFeed {
        private final List<DailyCandle> candles;

        CandleFileFeed(List<DailyCandle> candles) {
            this.candles = candles;
        }

        @Override
        public <E> Promise<List<E>> getTimeSeriesPromise(Class<E> eventType, Object symbol, long fromTime, long toTime) {
            Promise<List<E>> promise = new Promise<>();
            CandleSymbol requested = symbol instanceof CandleSymbol ? (CandleSymbol) symbol
                : CandleSymbol.valueOf(symbol.toString());
            CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
                List<E> result = new ArrayList<>();
                for (DailyCandle candle : candles) {
                    if (candle.getTime() >= fromTime && candle.getTime() <= toTime
                        && requested.equals(candle.getEventSymbol()) && eventType.isInstance(candle))
                    {
                        result.add(eventType.cast(candle));
                    }
                }
                promise.complete(Collections.unmodifiableList(result));
            });
            promise.whenDone(p -> future.cancel(false));
            return promise;
        }
    }
}
