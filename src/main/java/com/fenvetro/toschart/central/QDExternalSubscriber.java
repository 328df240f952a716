/*
 * Subscribes trade-history subscriptions on a QD data source, giving each its own record listener
 * from the factory. It also keeps the set of live subscriptions, so that when the source is
 * replaced the old agents are closed and every live subscription is subscribed again on the new
 * source. All public methods are synchronized, which serializes changes to that set and to the
 * current source.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.qd.ExternalSubscriber;
import com.fenvetro.tos.thinkscript.qd.QDDataSource;
import com.fenvetro.tos.thinkscript.qd.QDLiveHistoryDataSource;
import com.fenvetro.tos.thinkscript.qd.RecordListenerFactory;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;

import java.util.HashSet;
import java.util.Set;

public class QDExternalSubscriber implements ExternalSubscriber {
    private static final Logging log = Logging.getLogging(QDExternalSubscriber.class);

    private final Set<TradeHistorySubscription> aliveSubscriptions = new HashSet<>();

    private QDDataSource central;
    private final RecordListenerFactory recordListenerFactory;

    public QDExternalSubscriber(QDDataSource central, RecordListenerFactory recordListenerFactory) {
        this.central = central;
        this.recordListenerFactory = recordListenerFactory;
    }

    public synchronized void addToExternalSubscription(ISubscription subscription) {
        // The visitor is called for each trade-history subscription the given subscription holds.
        subscription.accept(tradeHistorySubscription -> {
            // Skipped with a warning when history is not configured. Such a subscription is not
            // recorded, so a later source replacement does not subscribe it either.
            if (!central.isHistoryConfigured()) {
                log.warn("Trying to handle history subscription but history collector is null!");
                return;
            }
            if (!QDLiveHistoryDataSource.isSubscriptionSymbolValid(tradeHistorySubscription))
                throw new IllegalArgumentException("Subscription [" + tradeHistorySubscription + "] is invalid");
            // The subscription is recorded only after subscribe returns, so one that throws on an
            // invalid symbol or a failed subscribe is not re-subscribed later.
            central.subscribe(tradeHistorySubscription, recordListenerFactory.createRecordListener(tradeHistorySubscription));
            aliveSubscriptions.add(tradeHistorySubscription);
        });
    }

    public synchronized void removeFromExternalSubscription(ISubscription subscription) {
        // Only TradeHistorySubscription instances are accepted here; any other kind throws
        // IllegalArgumentException.
        if (subscription instanceof TradeHistorySubscription) {
            TradeHistorySubscription ss = (TradeHistorySubscription) subscription;
            central.unsubscribe(ss);
            aliveSubscriptions.remove(ss);
        } else
            throw new IllegalArgumentException("Unknown subscription class: " + subscription);
    }

    public synchronized void close() {
        central.closeAgents();
    }

    /**
     * Order matters: the old source's agents are closed before the swap, and the remembered
     * subscriptions are then re-subscribed on the new source with fresh listeners from the
     * factory.
     */
    public synchronized void replaceChartCentralAndCloseCurrent(QDDataSource newCentral) {
        central.closeAgents();
        central = newCentral;
        central.subscribeAll(recordListenerFactory, aliveSubscriptions);
    }

}
