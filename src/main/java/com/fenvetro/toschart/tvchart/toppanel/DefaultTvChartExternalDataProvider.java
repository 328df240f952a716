/*
 * Streams quote and trade records from a QD agent for every component of a composite symbol and
 * folds them into weighted totals for the chart's top panel. subscribe resets all state, closes
 * any previous agent and subscribes once per distinct component. Each incoming batch updates the
 * latest values per symbol in updates, then recomputes result as the weight-scaled sum across
 * components. The callback fires only after every component has a nonzero last price. close clears
 * everything and nulls the callback, after which batches are ignored.
 */
package com.fenvetro.toschart.tvchart.toppanel;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.toschart.base.QdAgentProvider;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class DefaultTvChartExternalDataProvider implements TvChartExternalDataProvider {
    private static final TradeRecord TRADE = TradeRecord.getInstance();
    private static final QuoteRecord QUOTE = QuoteRecord.getInstance();
    private final QdAgentProvider tickerProvider;
    private QDAgent tickerAgent;
    /**
     * Weighted totals across all components; the getters read only this object.
     */
    private final TopPanelData result = new TopPanelData();
    /**
     * updates and weights always hold the same keys, because subscribe fills both in one loop.
     */
    private final Map<String, TopPanelData> updates = new HashMap<>();
    private final Map<String, Double> weights = new HashMap<>();

    private Runnable dataUpdateCallback;

    public DefaultTvChartExternalDataProvider(Runnable dataUpdateCallback, QdAgentProvider tickerProvider) {
        this.tickerProvider = tickerProvider;
        this.dataUpdateCallback = dataUpdateCallback;
    }

    @Override
    public void setOnDataCallBack(Runnable callBack) {
        this.dataUpdateCallback = callBack;
    }

    @Override
    public void close() {
        closeAgent();
        result.reset();
        updates.clear();
        weights.clear();
        dataUpdateCallback = null;
    }

    protected void closeAgent() {
        if (tickerAgent != null) {
            tickerAgent.close();
        }
    }

    @Override
    public void subscribe(String symbolStr) {
        closeAgent();
        result.reset();
        updates.clear();
        weights.clear();
        // An empty symbol leaves the provider cleared and with no agent.
        if (symbolStr.isEmpty()) {
            return;
        }
        CompositeSymbol composite = CompositeSymbol.parseSymbol(symbolStr);
        // A symbol that cannot be parsed fails here with NullPointerException.
        if (composite == null) throw new NullPointerException("compositeSymbol");
        for (int i = 0; i < composite.getComponentCount(); i++) {
            String symbol = composite.getSymbol(i);
            double weight = composite.getWeight(i);

            updates.putIfAbsent(symbol, new TopPanelData());
            // A symbol listed twice has its weights summed. For A×1 plus A×2, the first pass
            // inserts 1 through putIfAbsent, and the second adds 2 through computeIfPresent,
            // giving 3.
            weights.computeIfPresent(symbol, (k, v) -> v + weight);
            weights.putIfAbsent(symbol, weight);
        }

        // A single buffer carries both quote and trade subscriptions for each distinct symbol.
        RecordBuffer tickerBuffer = new RecordBuffer(RecordMode.SUBSCRIPTION);
        for (String symbol : updates.keySet()) {
            QUOTE.subscribe(tickerBuffer, symbol);
            TRADE.subscribe(tickerBuffer, symbol);
        }

        tickerAgent = tickerProvider.createAgent();
        tickerAgent.setSubscription(tickerBuffer);

        // The processor is handed SwingUtilities::invokeLater as its executor.
        new RecordProcessor(SwingUtilities::invokeLater) {
            private final RecordVisitor recordVisitor = createIncomingRecordVisitor();
            @Override
            protected void process(RecordSource source) {
                // A null callback means close was called, so late batches are dropped.
                if (dataUpdateCallback == null) {
                    return;
                }
                recordVisitor.process(source);
                // Totals are still updated, but the callback waits until every component has
                // traded. This keeps a partly filled composite from being reported.
                for (Map.Entry<String, TopPanelData> entry: updates.entrySet()) {
                    if (entry.getValue().lastPrice == 0) {
                        return;
                    }
                }
                dataUpdateCallback.run();
            }
        }.startProcessing(tickerAgent);
    }
    @Override
    public double getLastBid() {
        return result.lastBid;
    }

    @Override
    public double getLastAsk() {
        return result.lastAsk;
    }

    @Override
    public double getNetChange() {
        return result.netChange;
    }

    @Override
    public double getPercentChange() { return result.percentChange; }

    @Override
    public double getLastPrice() {
        return result.lastPrice;
    }

    @Override
    public DoubleFormat getNetChangeFormat() {
        return DoubleFormat.NET_CHANGE;
    }

    private static class TopPanelData {
        double lastBid;
        double lastAsk;
        double netChange;
        double percentChange;
        double lastPrice;

        public void reset() {
            lastBid = 0.0;
            lastAsk = 0.0;
            netChange = 0.0;
            percentChange = 0.0;
            lastPrice = 0.0;
        }
    }

    /**
     * Symbols that have not yet arrived contribute 0 to each sum.
     */
    private RecordVisitor createIncomingRecordVisitor() {
        return new RecordVisitor() {
            @Override
            public void visitQuoteRecord(QuoteRecord rec, RecordCursor cur) {
                String symbol = cur.getDecodedSymbol();
                if (updates.containsKey(symbol)) {
                    TopPanelData update = updates.get(symbol);
                    update.lastBid = QUOTE.getBidPrice(cur);
                    update.lastAsk = QUOTE.getAskPrice(cur);
                    result.lastAsk = 0.0;
                    result.lastBid = 0.0;
                    // Bid and ask are rebuilt from every component on each quote. For A×1 with bid
                    // 10 and B×−2 with bid 4, the result bid is 10 − 8 = 2.
                    for (Map.Entry<String, TopPanelData> entry:updates.entrySet()) {
                        String sym = entry.getKey();
                        result.lastBid += entry.getValue().lastBid * weights.get(sym);
                        result.lastAsk += entry.getValue().lastAsk * weights.get(sym);
                    }
                }
            }

            @Override
            public void visitTradeRecord(TradeRecord rec, RecordCursor cur) {
                String symbol = cur.getDecodedSymbol();
                if (updates.containsKey(symbol)) {
                    TopPanelData update = updates.get(symbol);
                    update.lastPrice = TRADE.getLastPrice(cur);
                    update.netChange = TRADE.getLastChange(cur);
                    result.lastPrice = 0.0;
                    result.netChange = 0.0;
                    for (Map.Entry<String, TopPanelData> entry:updates.entrySet()) {
                        String sym = entry.getKey();
                        result.lastPrice += entry.getValue().lastPrice * weights.get(sym);
                        result.netChange += entry.getValue().netChange * weights.get(sym);
                    }
                    // The denominator is the previous price. Last 105 with change 5 gives 5 / 100
                    // = 0.05, a fraction rather than a percent. A zero denominator yields 0
                    // instead of a division by zero.
                    if (result.lastPrice - result.netChange == 0) {
                        result.percentChange = 0;
                    } else {
                        result.percentChange = result.netChange/(result.lastPrice - result.netChange);
                    }
                }
            }
        };
    }
}
