/*
 * Provides futures contract change events for a chart and keeps the chart refreshed when they
 * change. getContractChangeEvents reads the current list from the subscription central and
 * subscribes one shared listener, created on first use, which asks the chart's event manager to
 * update the base plots whenever new data arrives. unsubscribe removes that listener by its owner
 * token and clears it, so a later request subscribes afresh. The remaining methods decide whether
 * a symbol, period and chart mode qualify.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Collections;
import java.util.List;

public class ContractChangeManager {
    private final ChartContext context;
    private SubscriptionListener<ValueType, String, List<ContractChangeEvent>> contractChangesListener;
    /**
     * Plain Object compared with equals in hasOwner, so only this manager's own listeners match
     * it.
     */
    private final Object listenerOwner = new Object();

    public ContractChangeManager(ChartContext context) {
        this.context = context;
    }

    /**
     * Returns an empty list for non-futures symbols, when no subscription central is available, or
     * when the central returns null; a non-empty futures symbol with data yields that data and
     * leaves the listener subscribed.
     */
    public List<ContractChangeEvent> getContractChangeEvents(String symbol) {
        if (! isSupportsContractChangeEvents(symbol)) {
            return Collections.emptyList();
        }
        // The listener must exist before subscribing, because getAndSubsribe registers it for
        // later updates.
        initContractChangeListener();
        SubscriptionCentral<ValueType> subscriptionCentral = context.getConfigurationProvider().getSubscriptionCentral();
        if (subscriptionCentral == null) {
            return Collections.emptyList();
        }
        List<ContractChangeEvent> result = subscriptionCentral.getAndSubsribe(ValueType.CONTRACT_CHANGES, symbol, contractChangesListener);
        return result == null ? Collections.emptyList() : result;
    }

    private void initContractChangeListener() {
        if (contractChangesListener != null) {
            return;
        }
        contractChangesListener = new SubscriptionListener<ValueType, String, List<ContractChangeEvent>>() {
            @Override
            public void onDataAvailable(ValueType valueType, String symbol, List<ContractChangeEvent> data) {
                if (context == null) {
                    return;
                }
                ChartChangeEvent event = new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.UPDATE_BASE_PLOTS);
                context.getEventManager().stateChanged(event);
            }

            @Override
            public boolean hasOwner(Object owner) {
                return listenerOwner.equals(owner);
            }
        };
    }

    /**
     * A null or empty symbol is rejected before SymbolUtil is consulted.
     */
    public static boolean isSupportsContractChangeEvents(String symbol) {
        return symbol != null && !symbol.isEmpty() && SymbolUtil.isFuturesSymbol(symbol);
    }

    public boolean isSupportsContractChangeAdjusting(String symbol, ChartAggregationPeriod aggPeriod) {
        if (!isSupportsContractChangeEvents(symbol)) {
            return false;
        }
        // Adjusting needs a period that compares at or below one day and is disabled in alert
        // wizard mode.
        return CandlePeriodUtil.compareAcrossTypes(aggPeriod.getPeriod(), CandlePeriod.DAY) <= 0 && !context.isAlertWizardMode();
    }

    public boolean isSupportsContractChangeDisplaying() {
        if (!isSupportsContractChangeEvents(context.getSymbolName())) {
            return false;
        }
        ChartMode chartMode = context.getChartMode();
        // Monkey and seasonality chart configurations never display contract changes.
        if (chartMode.getConfiguration().isMonkey() || chartMode.getConfiguration().isSeasonality()) {
            return false;
        }
        return CandlePeriodUtil.compareAcrossTypes(context.takeAggregationPeriod().getPeriod(), CandlePeriod.DAY) <= 0;
    }

    public List<ContractChangeEvent> getCurrentContractChanges() {
        return getContractChangeEvents(context.getSymbolName());
    }

    public void unsubscribe() {
        if (contractChangesListener == null) {
            return;
        }
        SubscriptionCentral<ValueType> subscriptionCentral = context.getConfigurationProvider().getSubscriptionCentral();
        if (subscriptionCentral == null) {
            return;
        }
        // Removes by owner, then clears the field so the next getContractChangeEvents call creates
        // and subscribes a new listener; if no central is available the field stays set.
        subscriptionCentral.unSubscribeListenersByOwner(listenerOwner);
        contractChangesListener = null;
    }
}
