/*
 * Abstract service source: each instance owns one SubscriptionCentral keyed by PdcValueType, made
 * at construction, while subclasses supply the history data retriever and the init step.
 */
package com.fenvetro.toschart.facade.productcurve;

import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.util.HistoryDataRetriever;

public abstract class ServiceProvider {
    private final SubscriptionCentral<PdcValueType> subscriptionCentral =
            new SubscriptionCentral<>(PdcValueType.class);

    public SubscriptionCentral<PdcValueType> getSubscriptionCentral() {
        return subscriptionCentral;
    }

    public abstract HistoryDataRetriever getHistoryDataRetriever();

    public abstract void init();
}
