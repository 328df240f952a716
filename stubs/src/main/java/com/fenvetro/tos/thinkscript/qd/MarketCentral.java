// Stand-in for the thinkScript engine's market central: the time machines of a chart and their subscriptions.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.MISubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, for the main subscription of a chart and the bars its scripts subscribe to in the repository, a time
 * machine filled from the feed. {@link #shrinkSubscription} makes the active set what is needed now. A
 * subscription without a valid symbol gets an empty time machine and is not requested from the feed.
 */
public class MarketCentral<T extends TimeMachine> {
    private final TimeMachineBuilder<T> builder;
    private final TimeMachineRepository<T> timeMachineRepository;
    private final TradeHistorySubscriptionBuilder subscriptionBuilder;
    private final ExternalSubscriber externalSubscriber;
    /** The feed subscription of each active time machine key. */
    private final Map<TimeMachineSubscription, TradeHistorySubscription> active = new HashMap<>();

    public MarketCentral(TimeMachineBuilder<T> builder, TimeMachineRepository<T> timeMachineRepository,
        TradeHistorySubscriptionBuilder subscriptionBuilder, ExternalSubscriber externalSubscriber)
    {
        this.builder = builder;
        this.timeMachineRepository = timeMachineRepository;
        this.subscriptionBuilder = subscriptionBuilder;
        this.externalSubscriber = externalSubscriber;
    }

    public TimeMachineRepository<T> getTimeMachineRepository() {
        return timeMachineRepository;
    }

    /**
     * Makes the active subscriptions the given ones plus those the repository's subscribers ask for: new ones
     * get a time machine and are requested at the feed, changed ones are requested anew, the rest are dropped.
     */
    public synchronized void shrinkSubscription(DataContext dataContext, List<ISubscription> subscriptions) {
        Map<TimeMachineSubscription, TradeHistorySubscription> wanted = new LinkedHashMap<>();
        for (ISubscription subscription : subscriptions) {
            subscription.accept(ths -> wanted.put(keyOf(ths), ths));
        }
        for (TimeMachineSubscription key : timeMachineRepository.getAllSubscriptions()) {
            if (!wanted.containsKey(key)) {
                TradeHistorySubscription ths = subscriptionBuilder.build(key, dataContext);
                if (ths != null)
                    wanted.put(key, ths);
            }
        }
        for (TimeMachineSubscription key : new ArrayList<>(active.keySet())) {
            TradeHistorySubscription current = active.get(key);
            if (!current.equals(wanted.get(key)))
                drop(key);
        }
        for (Map.Entry<TimeMachineSubscription, TradeHistorySubscription> entry : wanted.entrySet()) {
            TimeMachineSubscription key = entry.getKey();
            if (active.containsKey(key))
                continue;
            TradeHistorySubscription ths = entry.getValue();
            T timeMachine = builder.createMiData(ths, dataContext);
            active.put(key, ths);
            timeMachineRepository.addTimeMachine(key, timeMachine);
            if (ths instanceof MISubscription && ((MISubscription) ths).getSubscriber() != null)
                ((MISubscription) ths).getSubscriber().updateMiData(timeMachine);
            // A subscription without a symbol (e.g. while the chart changes its symbol) keeps an empty time machine.
            if (QDLiveHistoryDataSource.isSubscriptionSymbolValid(ths))
                externalSubscriber.addToExternalSubscription(ths);
        }
    }

    private static TimeMachineSubscription keyOf(TradeHistorySubscription subscription) {
        return subscription instanceof MISubscription
            ? ((MISubscription) subscription).getUnderlyingSubscription()
            : new TimeMachineSubscription(subscription.getCompositeSymbol(), subscription.getAggregationPeriod());
    }

    private void drop(TimeMachineSubscription key) {
        TradeHistorySubscription subscription = active.remove(key);
        if (subscription != null && QDLiveHistoryDataSource.isSubscriptionSymbolValid(subscription))
            externalSubscriber.removeFromExternalSubscription(subscription);
        T timeMachine = timeMachineRepository.removeTimeMachine(key);
        if (timeMachine != null)
            timeMachine.dispose();
    }

    /** Drops all active subscriptions and their time machines. */
    public synchronized void closeAllSubscriptions() {
        for (TimeMachineSubscription key : new ArrayList<>(active.keySet()))
            drop(key);
    }

    /** Drops all subscriptions and closes the link to the feed. */
    public synchronized void close() {
        closeAllSubscriptions();
        externalSubscriber.close();
    }
}
