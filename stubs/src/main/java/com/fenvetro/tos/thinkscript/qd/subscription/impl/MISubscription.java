// Stand-in for the thinkScript engine's subscription to the bars of a time machine.
package com.fenvetro.tos.thinkscript.qd.subscription.impl;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.qd.subscription.MISubscriber;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

/**
 * The candle history that fills the time machine of a {@link TimeMachineSubscription}.
 */
public class MISubscription extends TradeHistorySubscription {
    private final MISubscriber subscriber;
    private final TimeMachineSubscription underlying;

    public MISubscription(CompositeCandleSymbol symbol, ChartAggregationPeriod period, long beginDate, long tillTime,
        MISubscriber subscriber)
    {
        this(symbol, period, beginDate, tillTime, subscriber, new TimeMachineSubscription(symbol, period));
    }

    public MISubscription(CompositeCandleSymbol symbol, ChartAggregationPeriod period, long beginDate, long tillTime,
        MISubscriber subscriber, TimeMachineSubscription underlying)
    {
        super(symbol, period, beginDate, tillTime);
        this.subscriber = subscriber;
        this.underlying = underlying;
    }

    /** Who asked for it, or null. */
    public MISubscriber getSubscriber() {
        return subscriber;
    }

    /** The key of the time machine this subscription fills. */
    public TimeMachineSubscription getUnderlyingSubscription() {
        return underlying;
    }
}
