package com.fenvetro.toschart.example;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.facade.DefaultMarketConfigurationService;
import com.fenvetro.toschart.options.dataprovider.OptionUpdateListener;
import com.fenvetro.toschart.thinkscript.integration.OptionData;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * The host's option chains: calls and puts at {@value #STRIKES} strikes on each side of the underlying's last daily
 * close, expiring on the next {@value #EXPIRATIONS} Fridays, with the pricing inputs of the platform's option model.
 * The last close is read once per symbol from the QD history; until it arrives the chain is empty, and the option
 * listeners are told when it is there. A point of any symbol, stock or futures root, is worth $1.
 */
public class ExampleOptionChain extends DefaultMarketConfigurationService {
    private static final Logging log = Logging.getLogging(ExampleOptionChain.class);

    private static final int STRIKES = 10;
    private static final int EXPIRATIONS = 6;
    private static final double VOLATILITY = 0.3;
    private static final double INTEREST_RATE = 0.03;
    private static final long DAY = 86_400_000L;
    private static final double[] STRIKE_STEPS = {0.5, 1, 2.5, 5, 10, 25, 50, 100};
    private static final DateTimeFormatter OPRA_DATE = DateTimeFormatter.ofPattern("yyMMdd");
    private static final DateTimeFormatter DESCRIPTION_DATE = DateTimeFormatter.ofPattern("d MMM yy", Locale.US);

    private final Supplier<QDHistory> history;
    private final Map<String, Double> lastPrices = new ConcurrentHashMap<>();
    private final Set<String> requested = ConcurrentHashMap.newKeySet();
    private final List<OptionUpdateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param history the QD history that holds the underlyings' daily candles; asked for when a chain is first
     * wanted
     */
    public ExampleOptionChain(Supplier<QDHistory> history) {
        this.history = history;
    }

    @Override
    public List<OptionData> getOptionsData(String underlying) {
        Double price = lastPrices.get(underlying);
        if (price == null) {
            requestLastPrice(underlying);
            return Collections.emptyList();
        }
        double step = STRIKE_STEPS[STRIKE_STEPS.length - 1];
        for (double s : STRIKE_STEPS) {
            if (s >= price * 0.02) {
                step = s;
                break;
            }
        }
        double center = Math.round(price / step) * step;
        LocalDate today = LocalDate.now();
        LocalDate expiration = today.with(TemporalAdjusters.next(DayOfWeek.FRIDAY));
        List<OptionData> chain = new ArrayList<>();
        for (int e = 0; e < EXPIRATIONS; e++, expiration = expiration.plusWeeks(1)) {
            for (int i = -STRIKES; i <= STRIKES; i++) {
                double strike = center + i * step;
                if (strike > 0) {
                    chain.add(option(underlying, price, strike, today, expiration, false));
                    chain.add(option(underlying, price, strike, today, expiration, true));
                }
            }
        }
        return chain;
    }

    /**
     * $1 a point for every symbol: the value the strategies' trade P/L counts and the chart's dollar value (the
     * configuration's DV data) gives, futures roots included.
     */
    @Override
    public double getDollarValue(@NotNull String symbol) {
        return 1;
    }

    @Override
    public Closeable addOptionUpdateListener(OptionUpdateListener listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    private static OptionData option(String underlying, double price, double strike, LocalDate today,
            LocalDate expiration, boolean put) {
        PricingParameters parameters = new PricingParameters();
        parameters.setRootPrice(price);
        parameters.setStrike(strike);
        parameters.setDaysToExpiration(ChronoUnit.DAYS.between(today, expiration));
        parameters.setPut(put);
        parameters.setVolatility(VOLATILITY);
        parameters.setInterestRate(INTEREST_RATE);
        parameters.setYield(0);
        String strikeText = strike == Math.rint(strike) ? String.valueOf((long) strike) : String.valueOf(strike);
        String opraCode = underlying + expiration.format(OPRA_DATE) + (put ? "P" : "C") + strikeText;
        String description = underlying + " " + expiration.format(DESCRIPTION_DATE).toUpperCase(Locale.US) + " "
                + strikeText + (put ? " PUT" : " CALL");
        return new OptionData(opraCode, parameters, description);
    }

    /**
     * Subscribes the underlying's daily candles of the last ten days; the close of the latest one is the last
     * price.
     */
    private void requestLastPrice(String underlying) {
        if (!requested.add(underlying)) {
            return;
        }
        QDAgent agent = history.get().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        TradeHistoryRecord daily = TradeHistoryRecord.getInstanceByAggregationPeriod(DAY);
        daily.subscribe(subscription, underlying, System.currentTimeMillis() - 10 * DAY);
        new RecordProcessor(SwingUtilities::invokeLater) {
            @Override
            protected void process(RecordSource source) {
                long time = Long.MIN_VALUE;
                double close = Double.NaN;
                for (RecordCursor cursor = source.next(); cursor != null; cursor = source.next()) {
                    if (cursor.getRecord() == daily && cursor.getTime() >= time && daily.getClose(cursor) > 0) {
                        time = cursor.getTime();
                        close = daily.getClose(cursor);
                    }
                }
                if (Double.isNaN(close) || lastPrices.containsKey(underlying)) {
                    return;
                }
                stopProcessing();
                agent.close();
                lastPrices.put(underlying, close);
                log.info("Option chain of " + underlying + " around " + close);
                listeners.forEach(listener -> listener.optionsUpdated(Collections.singleton(underlying)));
            }
        }.startProcessing(agent);
        agent.setSubscription(subscription);
    }
}
