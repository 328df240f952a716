package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/**
 * The data of the earnings charts, computed plainly from the symbol's QD history: the releases of the earnings-history
 * records with their actual and consensus EPS, the daily candles around each release, the historical volatility of the
 * closes and the at-the-money straddle priced by the platform's option model at that volatility (so the implied
 * volatility of the example's options is the historical one).
 */
public class ExampleEarningsData {
    /**
     * Trading days shown before and after each release.
     */
    public static final int WINDOW = 10;
    private static final int VOLATILITY_DAYS = 20;
    private static final double TRADING_DAYS_PER_YEAR = 252;
    private static final double STRADDLE_DAYS_TO_EXPIRATION = 30;
    private static final long DAY_MILLIS = 24 * 3600_000L;

    private final TreeMap<Long, double[]> candles = new TreeMap<>();
    private final TreeMap<Long, double[]> earnings = new TreeMap<>();
    private final QDAgent agent;
    private List<Release> releases = new ArrayList<>();

    /**
     * A release: its quarter, time and EPS, and the daily bars around it with their volatility and straddle.
     */
    public static class Release {
        final EarningsQuarter quarter;
        final long time;
        final double actualEps;
        final double estimatedEps;
        final int releaseIndex;
        final long[] times;
        final double[][] ohlc;
        final double[] volatility;
        final double[] straddle;

        Release(EarningsQuarter quarter, long time, double[] eps, int releaseIndex, long[] times, double[][] ohlc,
                double[] volatility, double[] straddle) {
            this.quarter = quarter;
            this.time = time;
            this.actualEps = eps[0];
            this.estimatedEps = eps[1];
            this.releaseIndex = releaseIndex;
            this.times = times;
            this.ohlc = ohlc;
            this.volatility = volatility;
            this.straddle = straddle;
        }

        public EarningsQuarter getQuarter() {
            return quarter;
        }

        /**
         * The bar index of the given offset from the release, or -1 outside the window or the data.
         */
        int index(int offset) {
            int index = releaseIndex + offset;
            return offset < -WINDOW || offset > WINDOW || index < 0 || index >= times.length ? -1 : index;
        }

        double close(int offset) {
            int index = index(offset);
            return index < 0 ? Double.NaN : ohlc[index][3];
        }

        double volatility(int offset) {
            int index = index(offset);
            return index < 0 ? Double.NaN : volatility[index];
        }

        double straddle(int offset) {
            int index = index(offset);
            return index < 0 ? Double.NaN : straddle[index];
        }
    }

    /**
     * Subscribes the symbol's daily candles and earnings history of the last year; the listener runs on the event
     * thread after each change.
     */
    public ExampleEarningsData(QdAgentProvider agentProvider, String symbol, Runnable listener) {
        // the daily chart's year, so a chart of the same candles shares the subscription
        long since = ChartRange.YEAR1.getBeginDate(System.currentTimeMillis(),
                CompositeCandleSymbol.parseComposite(symbol));
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        Constants.DAY_RECORD.subscribe(subscription, symbol, since);
        EarningsHistoryRecord.getInstance().subscribe(subscription, symbol, since);
        agent = agentProvider.createAgent();
        new RecordProcessor(SwingUtilities::invokeLater) {
            @Override
            protected void process(RecordSource source) {
                for (RecordCursor cursor; (cursor = source.next()) != null; ) {
                    if (cursor.getRecord() instanceof EarningsHistoryRecord) {
                        EarningsHistoryRecord record = (EarningsHistoryRecord) cursor.getRecord();
                        earnings.put(record.getTime(cursor),
                                new double[]{record.getActualEps(cursor), record.getEstimatedEps(cursor)});
                    } else if (cursor.getRecord() == Constants.DAY_RECORD) {
                        candles.put(Constants.DAY_RECORD.getTime(cursor), new double[]{
                                Constants.DAY_RECORD.getOpen(cursor), Constants.DAY_RECORD.getHigh(cursor),
                                Constants.DAY_RECORD.getLow(cursor), Constants.DAY_RECORD.getClose(cursor)});
                    }
                }
                releases = computeReleases();
                listener.run();
            }
        }.startProcessing(agent);
        // a blank chart subscribes nothing, as the chart's data providers do
        if (!symbol.isEmpty()) {
            agent.setSubscription(subscription);
        }
    }

    /**
     * The releases that have bars, oldest first.
     */
    public List<Release> getReleases() {
        return releases;
    }

    public void close() {
        agent.close();
    }

    private List<Release> computeReleases() {
        int n = candles.size();
        long[] times = new long[n];
        double[][] ohlc = candles.values().toArray(new double[0][]);
        int k = 0;
        for (long time : candles.keySet()) {
            times[k++] = time;
        }
        double[] volatility = new double[n];
        double[] straddle = new double[n];
        for (int i = 0; i < n; i++) {
            volatility[i] = historicalVolatility(ohlc, i);
            straddle[i] = straddle(ohlc[i][3], volatility[i]);
        }
        List<Release> result = new ArrayList<>();
        for (Map.Entry<Long, double[]> entry : earnings.entrySet()) {
            long release = entry.getKey();
            int index = 0;
            while (index < n && times[index] + DAY_MILLIS <= release) {
                index++;
            }
            if (index < n) {
                result.add(new Release(quarterBefore(release), release, entry.getValue(), index, times, ohlc,
                        volatility, straddle));
            }
        }
        return result;
    }

    /**
     * The annualized standard deviation of the daily log returns of the closes before the bar, NaN at the start.
     */
    private static double historicalVolatility(double[][] ohlc, int index) {
        if (index < VOLATILITY_DAYS) {
            return Double.NaN;
        }
        double sum = 0;
        double sumOfSquares = 0;
        for (int i = index - VOLATILITY_DAYS + 1; i <= index; i++) {
            double r = Math.log(ohlc[i][3] / ohlc[i - 1][3]);
            sum += r;
            sumOfSquares += r * r;
        }
        double mean = sum / VOLATILITY_DAYS;
        return Math.sqrt((sumOfSquares / VOLATILITY_DAYS - mean * mean) * VOLATILITY_DAYS / (VOLATILITY_DAYS - 1)
                * TRADING_DAYS_PER_YEAR);
    }

    /**
     * The at-the-money call and put of a month, priced at the volatility, as a fraction of the price.
     */
    private static double straddle(double price, double volatility) {
        if (Double.isNaN(volatility)) {
            return Double.NaN;
        }
        PricingParameters parameters = new PricingParameters();
        parameters.setRootPrice(price);
        parameters.setStrike(price);
        parameters.setDaysToExpiration(STRADDLE_DAYS_TO_EXPIRATION);
        parameters.setVolatility(volatility);
        parameters.setInterestRate(0);
        parameters.setYield(0);
        double call = OptionsModel.DEFAULT.priceOption(parameters, null);
        parameters.setPut(true);
        double put = OptionsModel.DEFAULT.priceOption(parameters, null);
        return (call + put) / price;
    }

    /**
     * The fiscal quarter that a release reports: the calendar quarter before the release's.
     */
    static EarningsQuarter quarterBefore(long time) {
        LocalDate date = Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC).toLocalDate();
        return new EarningsQuarter(date.getYear(), (date.getMonthValue() - 1) / 3 + 1).previous();
    }
}
