// Stand-in for the platform's pattern server: serves PatternDataProvider over RMI from the candles of a QD history.
package com.fenvetro.tos.patterns;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.rmi.task.RMIServiceImplementation;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.patterns.PatternsUtils;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.PatternScanModel;
import com.fenvetro.toschart.patterns.service.PatternDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A plain pattern server: answers pattern queries by {@link PatternRules} over the candles that a QD history holds for
 * the symbol and period, the same candles a chart over that history shows. Symbols asked about are remembered for
 * the scans ({@link #findSymbols}, {@link #findMatchesCount}).
 */
public class PatternServer implements PatternDataProvider {
    private static final Logging log = Logging.getLogging(PatternServer.class);

    /**
     * The system property with the address (host:port) that the server listens at.
     */
    public static final String ADDRESS = "toschart.patterns.address";
    public static final String DEFAULT_ADDRESS = "localhost:7312";

    /**
     * Bars read for a symbol and period that no chart shows.
     */
    private static final int UNSHOWN_BARS = 300;
    private static final long TIMEOUT_SECONDS = 10;

    private final QDHistory history;
    /**
     * The history's total subscription (record, symbol and time) by record name and symbol: a reader that subscribes
     * at that time gets everything kept.
     */
    private final Map<String, RecordCursor> subscribed = new ConcurrentHashMap<>();
    private final Set<String> symbols = ConcurrentHashMap.newKeySet();

    /**
     * Build it before the charts subscribe to the history, so that it sees their subscriptions.
     */
    public PatternServer(QDHistory history) {
        this.history = history;
        QDDistributor watcher = history.distributorBuilder().build();
        watcher.getAddedRecordProvider().setRecordListener(provider -> forEach(provider,
                RecordMode.HISTORY_SUBSCRIPTION,
                c -> subscribed.put(key(c), new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION).add(c))));
        watcher.getRemovedRecordProvider().setRecordListener(provider -> forEach(provider,
                RecordMode.HISTORY_SUBSCRIPTION, c -> subscribed.remove(key(c))));
    }

    /**
     * Starts a server over the history, exported as "PatternDataProvider" at the address.
     */
    public static RMIEndpoint start(QDHistory history, String address) {
        RMIEndpoint endpoint = RMIEndpoint.createEndpoint(RMIEndpoint.Side.SERVER);
        endpoint.getServer().export(
                new RMIServiceImplementation<>(new PatternServer(history), PatternDataProvider.class));
        endpoint.connect(address);
        log.info("Pattern server at " + address);
        return endpoint;
    }

    @Override
    public Map<ClassicPatternQueryModel, List<ClassicPattern>> findPatterns(String symbol,
            ChartAggregationPeriod aggregationPeriod, Set<ClassicPatternQueryModel> subscriptions) {
        symbols.add(symbol);
        PatternRules rules = rules(symbol, aggregationPeriod.getPeriod());
        Map<ClassicPatternQueryModel, List<ClassicPattern>> result = new HashMap<>();
        for (ClassicPatternQueryModel query : subscriptions) {
            ClassicPattern pattern = rules.find(query.getPatternName(), query.getParameters().getMinLength(),
                    query.getParameters().getMaxLength());
            result.put(query, matching(pattern, query::isPatternMatch));
        }
        return result;
    }

    @Override
    public Map<FibonacciQueryModel, List<FibonacciPattern>> findFibonacciPatterns(String symbol,
            ChartAggregationPeriod aggregationPeriod, Set<FibonacciQueryModel> subscriptions) {
        symbols.add(symbol);
        PatternRules rules = rules(symbol, aggregationPeriod.getPeriod());
        Map<FibonacciQueryModel, List<FibonacciPattern>> result = new HashMap<>();
        for (FibonacciQueryModel query : subscriptions) {
            FibonacciPattern pattern = query.getPatternName() != FibonacciPatternName.THREE_POINT_RETRACEMENT ? null
                    : rules.findRetracement(query.getParameters().getMinLength(), query.getParameters().getMaxLength());
            result.put(query, matching(pattern, query::isPatternMatch));
        }
        return result;
    }

    @Override
    public Set<String> findSymbols(Set<PatternScanModel> patternScans, boolean intersect) {
        return symbols.stream().filter(symbol -> intersect
                ? patternScans.stream().allMatch(scan -> matches(symbol, scan))
                : patternScans.stream().anyMatch(scan -> matches(symbol, scan))).collect(Collectors.toSet());
    }

    @Override
    public int findMatchesCount(PatternScanModel patternScan) {
        return (int) symbols.stream().filter(symbol -> matches(symbol, patternScan)).count();
    }

    private boolean matches(String symbol, PatternScanModel scan) {
        PatternRules rules = rules(symbol, scan.getTimeFrame().getAggregationPeriod());
        for (ClassicPatternName name : scan.getPatternTypes()) {
            ClassicPattern pattern = rules.find(name, scan.getParameters().getMinLength(),
                    scan.getParameters().getMaxLength());
            if (pattern != null && scan.isPatternMatch(pattern)) {
                return true;
            }
        }
        return false;
    }

    private static <P> List<P> matching(P pattern, Predicate<P> query) {
        List<P> result = new ArrayList<>();
        if (pattern != null && query.test(pattern)) {
            result.add(pattern);
        }
        return result;
    }

    /**
     * The rules over the candles of the symbol and period that the history holds: all that a chart shows, else the
     * last {@value #UNSHOWN_BARS}.
     */
    private PatternRules rules(String symbol, CandlePeriod period) {
        BaseCandleRecord record = CandleRecordUtil.getRecordByPeriod(period);
        // a trade history record has its period, the Candle record takes it from the symbol
        String qdSymbol = record instanceof TradeHistoryRecord ? symbol
                : CandleSymbol.valueOf(symbol, period).toString();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        RecordCursor shown = subscribed.get(record.getName() + ' ' + qdSymbol);
        // a chart that changed its symbol may subscribe just after asking; a reader that subscribed first, at a later
        // time than the chart's, would keep the chart's older history from it
        for (int i = 0; i < 20 && shown == null; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            shown = subscribed.get(record.getName() + ' ' + qdSymbol);
        }
        if (shown != null) {
            subscription.add(shown);
        } else {
            record.subscribe(subscription, qdSymbol,
                    System.currentTimeMillis() - UNSHOWN_BARS * period.getPeriodIntervalMillis());
        }
        TreeMap<Long, double[]> bars = new TreeMap<>();
        CountDownLatch snapshot = new CountDownLatch(1);
        QDAgent agent = history.agentBuilder().build();
        agent.setRecordListener(provider -> forEach(provider, RecordMode.FLAGGED_DATA, c -> {
            synchronized (bars) {
                if (!EventFlag.REMOVE_EVENT.in(c.getEventFlags())) {
                    bars.put(record.getTime(c), new double[] {record.getHigh(c), record.getLow(c)});
                }
            }
            if (EventFlag.SNAPSHOT_END.in(c.getEventFlags()) || EventFlag.SNAPSHOT_SNIP.in(c.getEventFlags())) {
                snapshot.countDown();
            }
        }));
        try {
            agent.setSubscription(subscription);
            if (!snapshot.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                log.warn("No complete history of " + qdSymbol + " " + record);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            agent.close();
        }
        synchronized (bars) {
            long[] time = new long[bars.size()];
            double[] high = new double[bars.size()];
            double[] low = new double[bars.size()];
            int i = 0;
            for (Map.Entry<Long, double[]> bar : bars.entrySet()) {
                time[i] = bar.getKey();
                high[i] = bar.getValue()[0];
                low[i++] = bar.getValue()[1];
            }
            return new PatternRules(symbol, PatternsUtils.convertCandlePeriodToMinuteInterval(period), time, high, low);
        }
    }

    private static String key(RecordCursor cursor) {
        return cursor.getRecord().getName() + ' ' + cursor.getDecodedSymbol();
    }

    private static void forEach(RecordProvider provider, RecordMode mode, Consumer<RecordCursor> action) {
        RecordBuffer buffer = new RecordBuffer(mode);
        provider.retrieve(buffer);
        RecordCursor cursor;
        while ((cursor = buffer.next()) != null) {
            action.accept(cursor);
        }
    }
}
