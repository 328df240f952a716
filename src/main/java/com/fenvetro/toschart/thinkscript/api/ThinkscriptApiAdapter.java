/*
 * Wraps another ThinkscriptApi. Most calls pass straight to the delegate, while dollar value,
 * series volatility, today P/L, contract changes and active contract are read through a
 * SubscriptionCentral. Each such read also registers one of the adapter's listeners, and when data
 * later arrives that listener runs the values-updated callback. resetSubscriptions drops those
 * listeners and the parsed-symbol cache. A null SubscriptionCentral makes the subscription-backed
 * calls return fixed defaults without subscribing.
 */
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class ThinkscriptApiAdapter implements ThinkscriptApi {

    private final ThinkscriptApi delegate;
    private final SubscriptionCentral<ValueType> subscriptionCentral;

    /**
     * Parsed composite symbols keyed by the raw symbol string; getTickSize fills it lazily and
     * resetSubscriptions empties it.
     */
    private final Map<String, CompositeCandleSymbol> symbolsCache = new HashMap<>();

    // listeners to optional methods of the core
    private final SubscriptionListener<ValueType, String, Double> dvListener = new CoreApiSubscriptionListener<>();
    /**
     * getSeriesVolatility registers this listener but never reads the subscribed value, so it only
     * serves to fire the callback when volatility data arrives.
     */
    private final SubscriptionListener<ValueType, String, Object> svListener = new CoreApiSubscriptionListener<>();
    private final SubscriptionListener<ValueType, String, Double> plListener = new CoreApiSubscriptionListener<>();
    private final SubscriptionListener<ValueType, String, List<ContractChangeEvent>> contractChangeListener =
        new CoreApiSubscriptionListener<>();
    private final SubscriptionListener<ValueType, String, String> activeContractListener = new CoreApiSubscriptionListener<>();

    /**
     * Does nothing until setValuesUpdatedCallback replaces it, so a listener can run it safely
     * before any callback is set.
     */
    private Runnable valuesUpdatedCallback = () -> { };

    /**
     * subscriptionCentral may be null; each subscription-backed method checks for that and falls
     * back to a default.
     */
    public ThinkscriptApiAdapter(ThinkscriptApi delegate, SubscriptionCentral<ValueType> subscriptionCentral) {
        this.delegate = delegate;
        this.subscriptionCentral = subscriptionCentral;
    }

    public void setValuesUpdatedCallback(@NotNull Runnable valuesUpdatedCallback) {
        // A null callback is rejected here, so the listeners can always call run on the stored
        // callback.
        this.valuesUpdatedCallback = Objects.requireNonNull(valuesUpdatedCallback);
    }

    @Override
    public boolean isOptionable() {
        return delegate.isOptionable();
    }

    @Override
    public String getUnderlyingSymbol(String optionSymbol) {
        return delegate.getUnderlyingSymbol(optionSymbol);
    }

    @Override
    public PricingParameters getPricingParameters(String optionSymbol) {
        return delegate.getPricingParameters(optionSymbol);
    }

    @Override
    public double getMinLotSize(String symbol) {
        return delegate.getMinLotSize(symbol);
    }

    @Override
    public double getMarketMakerMove(String symbol) {
        return delegate.getMarketMakerMove(symbol);
    }

    @Override
    public String getOptionInSeriesByOffset(String optionCode, int optionOffset) {
        return delegate.getOptionInSeriesByOffset(optionCode, optionOffset);
    }

    @Override
    public String getAtmOption(String underlying, OptionClass optionClass,
                               double atTheMoneyPrice, int yyyyMmDdExpiration) {
        return delegate.getAtmOption(underlying, optionClass, atTheMoneyPrice, yyyyMmDdExpiration);
    }

    @Override
    public String getNextExpirationOption(String optionCode) {
        return delegate.getNextExpirationOption(optionCode);
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        return delegate.getStockParameters(symbol);
    }

    @Override
    public double getTickSize(String symbol) {
        // A null or empty symbol gets a fixed 0.01, with no parsing and no call to the delegate.
        if (symbol == null || symbol.isEmpty())
            return 0.01;
        // Each distinct symbol string is parsed only once; later calls reuse the cached result
        // until resetSubscriptions clears it.
        CompositeCandleSymbol candleSymbol = symbolsCache.computeIfAbsent(symbol, s -> CompositeCandleSymbol.parseComposite(symbol));
        // Single symbols, and composites whose base symbol is empty, take the delegate's tick size
        // directly.
        if (candleSymbol.isSingular() || candleSymbol.getBaseSymbol().isEmpty())
            return delegate.getTickSize(symbol);
        else {
            // composite symbol: the smallest tick size of its components
            double result = Double.MAX_VALUE;
            for (int i = 0; i < candleSymbol.getComponentCount(); i++) {
                // For a composite of two components with tick sizes 0.25 and 0.01, result goes
                // from MAX_VALUE to 0.25 and then to 0.01.
                result = Math.min(result, delegate.getTickSize(candleSymbol.getBaseComposite().getSymbol(i)));
            }
            return result;
        }
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        return delegate.getPriceFormat(symbol);
    }

    @Override
    public double getSeriesVolatility(String underlying, ExpirationStyle style, int offset) {
        // The value from the subscription is discarded. The call only registers svListener, while
        // the returned number still comes from the delegate.
        if (subscriptionCentral != null)
            subscriptionCentral.getAndSubsribe(ValueType.SERIES_VOLATILITY, underlying, svListener);
        return delegate.getSeriesVolatility(underlying, style, offset);
    }

    @Override
    public double getDollarValue(@NotNull String symbol) {
        // 1.0 is returned when there is no central or it returns null, the same value
        // ThinkscriptApiDefaults gives.
        double defaultDV = 1.;
        if (subscriptionCentral == null)
            return defaultDV;
        Double result = subscriptionCentral.getAndSubsribe(ValueType.DV, symbol, dvListener);
        return result == null ? defaultDV : result;
    }

    @Override
    public List<ContractChangeEvent> getContractChangeEvents(String rootSymbol) {
        // A missing central, an empty root, or a root that SymbolUtil does not see as futures all
        // return an empty list without subscribing.
        if (subscriptionCentral == null || rootSymbol.isEmpty() || !SymbolUtil.isFuturesSymbol(rootSymbol)) {
            return Collections.emptyList();
        }
        List<ContractChangeEvent> events =
            subscriptionCentral.getAndSubsribe(ValueType.CONTRACT_CHANGES, rootSymbol, contractChangeListener);
        // A null result and an empty result both become the shared empty list.
        return events == null || events.isEmpty() ? Collections.emptyList() : events;
    }

    @Override
    public boolean hasPermission(String key) {
        return delegate.hasPermission(key);
    }

    @Override
    public double getThinkBackPlTodayValue(String symbol) {
        // NaN rather than zero marks a P/L that is not available, matching ThinkscriptApiDefaults.
        double defaultPl = Double.NaN;
        if (subscriptionCentral == null)
            return defaultPl;
        Double result = subscriptionCentral.getAndSubsribe(ValueType.TODAY_PL, symbol, plListener);
        return result == null ? defaultPl : result;
    }

    /**
     * Asks the central to unsubscribe the listeners this adapter owns, then clears the symbol
     * cache so composites are parsed again on the next tick-size call.
     */
    public void resetSubscriptions() {
        if (subscriptionCentral != null)
            subscriptionCentral.unSubscribeListenersByOwner(this);
        symbolsCache.clear();
    }

    /**
     * One listener type serves all five subscriptions: whenever data arrives, whatever its value
     * type or parameters, it runs the current valuesUpdatedCallback.
     */
    private class CoreApiSubscriptionListener<T, P, D> implements SubscriptionListener<T, P, D> {
        @Override
        public void onDataAvailable(T valueType, P parameters, D data) {
            valuesUpdatedCallback.run();
        }

        @Override
        public boolean hasOwner(Object thatOwner) {
            // Matches by identity on the enclosing adapter, so resetSubscriptions on one adapter
            // leaves other adapters' listeners in place.
            return thatOwner == ThinkscriptApiAdapter.this;
        }
    }

    @Override
    public Optional<String> getActiveContract(String rootSymbol) {
        if (subscriptionCentral == null || rootSymbol.isEmpty() || !SymbolUtil.isFuturesSymbol(rootSymbol)) {
            return Optional.empty();
        }
        // A null from the central becomes an empty Optional.
        return Optional.ofNullable(subscriptionCentral.getAndSubsribe(ValueType.ACTIVE_CONTRACT, rootSymbol, activeContractListener));
    }
}
