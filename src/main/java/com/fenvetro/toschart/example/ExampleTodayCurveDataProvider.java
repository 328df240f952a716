/*
 * Publishes today's product curve for each product key. The first subscription for a key starts a
 * background task that fetches today's product depth and subscribes daily candles for every
 * contract in it other than the product symbol. The latest close of each contract is then
 * published as the curve. The agents map holds the keys being served: a null value while the
 * background task is pending, the running agent once subscribed. close() empties the map, and a
 * pending task that then finds its key gone closes its own agent.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.facade.integration.pubsub.SimpleDataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.productcurve.ProductCurvePoint;
import com.fenvetro.toschart.productcurve.subscription.ProductCurveSubscriptionKey;
import com.fenvetro.toschart.util.HistoryDataRetriever;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.Timing;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

/**
 * Today's product curve: the product's contracts, from the chart-request server's product depth of today, each at the
 * last price of its daily candles in the QD history, republished as the prices change.
 */
public class ExampleTodayCurveDataProvider
        extends SimpleDataProvider<PdcValueType, ProductCurveSubscriptionKey, ProductCurvePoint[]> {
    private static final Logging log = Logging.getLogging(ExampleTodayCurveDataProvider.class);
    private static final int DEPTH_TIMEOUT_SECONDS = 10;
    /**
     * A contract's month letter, found at this string's position, is its zero-based Calendar
     * month.
     */
    private static final String MONTH_CODES = "FGHJKMNQUVXZ";
    /**
     * 24 × 3,600,000 = 86,400,000 ms.
     */
    private static final long DAY_MILLIS = 24 * 3600_000L;
    /**
     * The days of candles asked for, so the last close is there over weekends and holidays.
     */
    private static final int LAST_PRICE_DAYS = 7;

    private final HistoryDataRetriever retriever;
    private final QdAgentProvider agentProvider;
    /**
     * One daemon thread runs the depth requests one after another, away from the caller, and does
     * not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TodayCurve");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Guarded by its own monitor; any key present blocks a second subscribe for that key.
     */
    private final Map<ProductCurveSubscriptionKey, QDAgent> agents = new HashMap<>();

    public ExampleTodayCurveDataProvider(HistoryDataRetriever retriever, QdAgentProvider agentProvider) {
        super(PdcValueType.PRODUCT_CURVE_POINTS);
        this.retriever = retriever;
        this.agentProvider = agentProvider;
    }

    @Override
    public ProductCurvePoint[] getAndSubscribe(ProductCurveSubscriptionKey key,
            SubscriptionListener<PdcValueType, ProductCurveSubscriptionKey, ProductCurvePoint[]> listener) {
        synchronized (agents) {
            // The null placeholder goes in under the lock before the task is queued, so concurrent
            // calls for one key queue only one subscribe.
            if (key != null && listener != null && !agents.containsKey(key)) {
                agents.put(key, null);
                executor.execute(() -> subscribe(key));
            }
        }
        return super.getAndSubscribe(key, listener);
    }

    /**
     * Asks for today's product depth, then subscribes the daily candles of each contract in it.
     */
    private void subscribe(ProductCurveSubscriptionKey key) {
        Timing.Day today = Timing.CST.today();
        RecordBuffer depth = retriever.retrieveFuturesProductData(key.getSymbol(), today.day_id, DEPTH_TIMEOUT_SECONDS);
        // Removing the key lets a later getAndSubscribe try again.
        if (depth == null) {
            log.warn("No product depth for " + key.getSymbol());
            synchronized (agents) {
                agents.remove(key);
            }
            return;
        }
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        while (depth.hasNext()) {
            String contract = QDTool.getSymbol(depth.next());
            // The depth records include the product symbol itself, which is not a point on the
            // curve.
            if (!contract.equals(key.getSymbol())) {
                // History starts 7 × 86,400,000 = 604,800,000 ms before today's start.
                Constants.DAY_RECORD.subscribe(subscription, contract, today.day_start - LAST_PRICE_DAYS * DAY_MILLIS);
            }
        }
        // The depth buffer is not read after this point.
        depth.release();
        Map<String, ProductCurvePoint> lastPrices = new TreeMap<>();
        Map<String, Long> lastTimes = new HashMap<>();
        QDAgent agent = agentProvider.createAgent();
        // Records are processed on the Swing event thread through invokeLater, so lastPrices and
        // lastTimes are only touched there.
        new RecordProcessor(SwingUtilities::invokeLater) {
            @Override
            protected void process(RecordSource source) {
                RecordCursor cursor;
                while ((cursor = source.next()) != null) {
                    String contract = QDTool.getSymbol(cursor);
                    long time = Constants.DAY_RECORD.getTime(cursor);
                    // A candle replaces the stored one only if it is not older; an equal time also
                    // replaces it, so a revised candle for the same day wins.
                    if (time >= lastTimes.getOrDefault(contract, Long.MIN_VALUE)) {
                        lastTimes.put(contract, time);
                        lastPrices.put(contract, new ProductCurvePoint(listedMonth(contract),
                                Constants.DAY_RECORD.getClose(cursor), contract));
                    }
                }
                // The whole curve is republished after each batch, ordered by contract string
                // because lastPrices is a TreeMap.
                dataAvailable(key, lastPrices.values().toArray(new ProductCurvePoint[0]));
            }
        }.startProcessing(agent);
        // The processor is attached before the subscription is set, so the first records already
        // have a consumer.
        agent.setSubscription(subscription);
        synchronized (agents) {
            // A missing key means close() ran during this task; the new agent is then closed
            // instead of being kept.
            if (agents.containsKey(key)) {
                agents.put(key, agent);
            } else {
                agent.close();
            }
        }
    }

    /**
     * Local noon of the first day of the contract's month, from its month code and two-digit year (/CLZ27: December
     * 2027).
     */
    static long listedMonth(String contract) {
        // The third character from the end is the month letter; indexOf gives -1 for an unknown
        // letter, which Math.max turns into January.
        int month = MONTH_CODES.indexOf(contract.charAt(contract.length() - 3));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // For /CLZ27: Z is index 11 (December), the year is 2000 + 27 = 2027, and the time is
        // 12:00 on the 1st.
        calendar.set(2000 + Integer.parseInt(contract.substring(contract.length() - 2)), Math.max(month, 0), 1, 12, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Closes the agents, so the curves stop updating.
     */
    public void close() {
        synchronized (agents) {
            // Null entries are pending tasks with no agent yet; after the clear, those tasks close
            // their agents when they finish.
            agents.values().stream().filter(a -> a != null).forEach(QDAgent::close);
            agents.clear();
        }
    }
}
