package com.fenvetro.toschart.facade;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.options.dataprovider.OptionProvider;
import com.fenvetro.toschart.thinkscript.api.DollarValueProvider;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.util.Collection;
import java.util.List;

/**
 * <strong>Thread-safety warning</strong>: Implementation of this class is called from different threads.
 * Please make sure that you write a thread-safe implementation.
 */
public interface MarketConfigurationService extends
    TickSizeProvider, DollarValueProvider, ThinkscriptApi, OptionProvider
{
    /**
     * Setup the following symbol. Invoked before the first external call during symbol change. This method should
     * not block. This method will be called as symbol is changed (quotes are requested) and not as chart parameters
     * are changed.
     *
     * @param symbol current symbol
     */
    void setSymbol(String symbol);

    // WARNING. May block UI thread for a noticeable time.
    DoubleFormat getAxisLabelFormat(String symbol);


    /**
     * Gets a series Historical volatility of closing prices for underlying symbol
     * @param underlying stock symbol
     * @param style option style
     * @param offset is the number of steps from the current series.
     */
    @Override
    double getSeriesVolatility(String underlying, ExpirationStyle style, int offset);

    /**
     * Requests {@link ContractChangeEvent}-s happened after {@code startTime}. The result is returned using the
     * {@link AsyncResponseListener} interface: either {@link AsyncResponseListener#onResult(Object)} or
     * {@link AsyncResponseListener#onException(Exception)} is invoked exactly once.
     */
    void requestContractChangeEvents(String rootSymbol, long startTime, AsyncResponseListener<List<ContractChangeEvent>> listener);

    /**
     * Returns map of pubsub based subscriptions. Everything that should be fetched externally and not
     * by MarketConfigurationService methods goes over this subscription scheme, including symbol attributes etc.
     * Subscription central works as key-value map with reactive semantics.
     * <p>
     * Note, that fetched data may be partly cached on MarketConfigurationService side on first request.
     * MarketConfigurationService implement servers for "subscription data source".
     */
    SubscriptionCentral<ValueType> getSubscriptionCentral();

    /**
     * Get all charted positions (e.g., icon and a price of position) for the symbol
     *
     * @param symbol symbol code
     * @return collection of {@link ChartedPosition}
     */
    Collection<ChartedPosition> getChartedPositions(String symbol);

}
