// Stand-in for the market-data server's quotes: answers ticker subscriptions to Trade, Quote and Summary from the generator.
package com.fenvetro.tos.marketdata;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.Timing;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Watches the ticker's subscriptions to a symbol's Trade, Quote and Summary records and answers them from the symbol's
 * generated daily candles in the QD history, whose newest bar the generator's live ticks move: the last price and its
 * change from the previous day's close, a bid and an ask one cent around it, and the day's open, high, low and close.
 */
public class QuoteServer extends SubscriptionProcessor {
    private static final Logging log = Logging.getLogging(QuoteServer.class);

    private static final long DAYS_MILLIS = 10 * 24 * 3600_000L;
    private static final double SPREAD = 0.01;

    private final QDHistory history;
    /**
     * By symbol: the agent on the symbol's daily candles, while one of its records is subscribed.
     */
    private final Map<String, QDAgent> agents = new ConcurrentHashMap<>();
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private QDDistributor distributor;

    public QuoteServer(Executor executor, QDHistory history) {
        super(executor, QDContract.TICKER);
        this.history = history;
    }

    /**
     * Answers the ticker's subscriptions from now on.
     */
    public void start(QDTicker ticker) {
        distributor = ticker.distributorBuilder().build();
        startProcessing(distributor);
    }

    @Override
    protected void processAddedSubscription(RecordSource source) {
        for (RecordCursor cursor; (cursor = source.next()) != null; ) {
            String symbol = cursor.getDecodedSymbol();
            if (isQuoteRecord(cursor) && subscribed.add(cursor.getRecord().getName() + ":" + symbol)) {
                agents.computeIfAbsent(symbol, this::subscribeDays);
            }
        }
    }

    @Override
    protected void processRemovedSubscription(RecordSource source) {
        for (RecordCursor cursor; (cursor = source.next()) != null; ) {
            String symbol = cursor.getDecodedSymbol();
            if (isQuoteRecord(cursor) && subscribed.remove(cursor.getRecord().getName() + ":" + symbol)
                    && subscribed.stream().noneMatch(key -> key.endsWith(":" + symbol))) {
                QDAgent agent = agents.remove(symbol);
                if (agent != null) {
                    agent.close();
                }
            }
        }
    }

    private static boolean isQuoteRecord(RecordCursor cursor) {
        return cursor.getRecord() == TradeRecord.getInstance() || cursor.getRecord() == QuoteRecord.getInstance()
                || cursor.getRecord() == SummaryRecord.getInstance();
    }

    /**
     * Subscribes the symbol's daily candles of the last days; each update of them is answered with the records.
     */
    private QDAgent subscribeDays(String symbol) {
        QDAgent agent = history.agentBuilder().build();
        TreeMap<Long, double[]> days = new TreeMap<>();
        agent.setRecordListener(provider -> {
            RecordBuffer buffer = new RecordBuffer(RecordMode.FLAGGED_DATA);
            provider.retrieve(buffer);
            synchronized (days) {
                for (RecordCursor cursor; (cursor = buffer.next()) != null; ) {
                    if (cursor.getRecord() == Constants.DAY_RECORD && !EventFlag.REMOVE_EVENT.in(cursor.getEventFlags())) {
                        days.put(cursor.getTime(), new double[] {Constants.DAY_RECORD.getOpen(cursor),
                                Constants.DAY_RECORD.getHigh(cursor), Constants.DAY_RECORD.getLow(cursor),
                                Constants.DAY_RECORD.getClose(cursor), Constants.DAY_RECORD.getVolume(cursor)});
                    }
                }
                if (!days.isEmpty()) {
                    publish(symbol, days);
                }
            }
        });
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        Constants.DAY_RECORD.subscribe(subscription, symbol, System.currentTimeMillis() - DAYS_MILLIS);
        agent.setSubscription(subscription);
        log.info("Quotes of " + symbol + " subscribed");
        return agent;
    }

    private void publish(String symbol, TreeMap<Long, double[]> days) {
        double[] day = days.lastEntry().getValue();
        Map.Entry<Long, double[]> previous = days.lowerEntry(days.lastKey());
        double prevClose = previous == null ? day[0] : previous.getValue()[3];
        long now = System.currentTimeMillis();
        int dayId = Timing.CST.getByTime(now).day_id;
        int cipher = QDTool.getDefaultCodec().encode(symbol);
        RecordBuffer out = new RecordBuffer();
        RecordCursor trade = out.add(TradeRecord.getInstance(), cipher, symbol);
        TradeRecord.getInstance().setRawDayId(trade, dayId);
        TradeRecord.getInstance().setLastTime(trade, now);
        TradeRecord.getInstance().setLastPrice(trade, day[3]);
        TradeRecord.getInstance().setLastChange(trade, day[3] - prevClose);
        TradeRecord.getInstance().setVolume(trade, day[4]);
        RecordCursor quote = out.add(QuoteRecord.getInstance(), cipher, symbol);
        QuoteRecord.getInstance().setBidPrice(quote, day[3] - SPREAD);
        QuoteRecord.getInstance().setAskPrice(quote, day[3] + SPREAD);
        RecordCursor summary = out.add(SummaryRecord.getInstance(), cipher, symbol);
        SummaryRecord.getInstance().setRawDayId(summary, dayId);
        SummaryRecord.getInstance().setDayOpenPrice(summary, day[0]);
        SummaryRecord.getInstance().setDayHighPrice(summary, day[1]);
        SummaryRecord.getInstance().setDayLowPrice(summary, day[2]);
        SummaryRecord.getInstance().setDayClosePrice(summary, day[3]);
        SummaryRecord.getInstance().setPrevDayClosePrice(summary, prevClose);
        distributor.process(out);
    }
}
