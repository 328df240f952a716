/*
 * Acts as the main chart's market-data subscriber. It holds the current subscription key, the
 * shifted range start and the history offset, and exposes them through getters. It forwards each
 * time-machine update to the wrapped MarketDataLogic. updateSubscription must run before
 * getSymbol, getAggregationPeriod or getDateRange, because those read the key. accept hands this
 * object to a SubscriberVisitor.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.qd.subscription.MISubscriber;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriberVisitor;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.thinkscript.integration.MarketDataLogic;

public class MainSubscriber implements MISubscriber {

    private final MarketDataLogic dataLogic;
    /**
     * Null until the first updateSubscription call; until then the three key-based getters throw
     * NullPointerException.
     */
    private RegularSubscriptionKey key;
    private long shiftedBeginDate;
    private int historicalOffset;

    public MainSubscriber(MarketDataLogic dataLogic) {
        this.dataLogic = dataLogic;
    }

    /**
     * Stores new subscription parameters for a different symbol/aggregation period
     *
     * @param key new key to update subscription
     * @param shiftedBeginDate shifted range start
     * @param historicalOffset deep history offset
     */
    public void updateSubscription(RegularSubscriptionKey key, long shiftedBeginDate, int historicalOffset) {
        this.key = key;
        this.shiftedBeginDate = shiftedBeginDate;
        this.historicalOffset = historicalOffset;
    }

    @Override
    public void updateMiData(TimeMachine mi_data) {
        // Only passes the data on; this class keeps no reference to it.
        dataLogic.setMiData(mi_data);
    }

    public CompositeCandleSymbol getSymbol() {
        return key.getSymbol();
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return key.getPeriod();
    }

    public long getBeginDate() {
        return shiftedBeginDate;
    }

    public ChartRange getDateRange() {
        return key.getRange();
    }

    public int getHistoricalOffset() {
        return historicalOffset;
    }

    public void accept(SubscriberVisitor visitor) {
        visitor.visit(this);
    }
}
