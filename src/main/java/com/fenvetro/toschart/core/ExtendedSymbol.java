/*
 * Holds the chart's current symbol in three forms: the raw string, a parsed composite candle
 * symbol, and a display string without the default namespace. It also holds values derived from
 * the tick size. updateSymbol resets all of these. When a subscription central exists, it moves
 * the forex minimum-price-increment subscription from the previous symbol to the new one. Values
 * arriving on that subscription replace the overriding tick size, recompute precision and format,
 * and fire a full repaint.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.model.Utils;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ExtendedSymbol {

    /**
     * Sentinel compared by identity in updateRequestParameters to detect that no symbol is set.
     */
    private static final CompositeCandleSymbol EMPTY_SYMBOL = CompositeCandleSymbol.parseComposite("");
    private static final String EMPTY_DISPLAYABLE_SYMBOL = "";

    private final ChartContext context;

    private String unformattedSymbol;

    private CompositeCandleSymbol chartSymbol = EMPTY_SYMBOL;
    private DoubleFormat priceFormat = DoubleFormat.getQuoteFormat(0);
    private double tickSize;
    /**
     * Tick size that drives precision. It is the provider tick size when there is no subscription
     * central; otherwise it is the value from the forex minimum-price-increment subscription.
     */
    private double overridenTickSize;
    private String displayableSymbol;
    private final SubscriptionListener<ValueType, String, Double> overridenTickSizeListener =
            new SubscriptionListener<ValueType, String, Double>() {
                @Override
                public void onDataAvailable(ValueType valueType, String parameters, Double data) {
                  // Null data is ignored, which keeps the last known override.
                  if (data == null) {
                    return;
                  }
                  overridenTickSize = data;
      
                    updateTickSizeDependedValues();
                    context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
                }

                @Override
                public boolean hasOwner(Object thatOwner) {
                    return false;
                }
            };

    private int pricePrecision;

    public ExtendedSymbol(ChartContext context) {
        this.context = context;
    }

    /**
     * Passing null clears the parsed and displayable symbols and drops the previous subscription.
     * tickSize, the override and precision keep their old values.
     */
    protected void updateSymbol(String newSymbol) {
        String prevSymbol = unformattedSymbol;
        unformattedSymbol = newSymbol;
        if (newSymbol == null) {
            chartSymbol = EMPTY_SYMBOL;
            displayableSymbol = EMPTY_DISPLAYABLE_SYMBOL;
            SubscriptionCentral<ValueType> central = context.getSubscriptionCentral();
            if (prevSymbol != null && central != null) {
                central.unSubscribe(ValueType.FOREX_MIN_PRICE_INCREMENT, prevSymbol, overridenTickSizeListener);
            }
            return;
        }

        chartSymbol = CompositeCandleSymbol.parseComposite(newSymbol);
        displayableSymbol = SymbolUtil.dropDefaultNamespace(chartSymbol.getBaseSymbol());
        tickSize = Utils.getTickSize(chartSymbol, context.getTickSizeProvider());
        SubscriptionCentral<ValueType> subscriptionCentral = context.getSubscriptionCentral();
        if (subscriptionCentral == null) {
          overridenTickSize = tickSize;
        } else {
          // Unsubscribes only when the symbol actually changes. It also removes every listener
          // owned by the chart.
          if (prevSymbol != null && !prevSymbol.equals(newSymbol)) {
              subscriptionCentral.unSubscribe(ValueType.FOREX_MIN_PRICE_INCREMENT, prevSymbol, overridenTickSizeListener);
              subscriptionCentral.unSubscribeListenersByOwner(context.getCommands().getChart());
            }
            // The value returned when subscribing becomes the override immediately, before any
            // later update arrives.
            overridenTickSize = subscriptionCentral.
                    getAndSubsribe(ValueType.FOREX_MIN_PRICE_INCREMENT,
                                   newSymbol,
                                   overridenTickSizeListener);
        }
        updateTickSizeDependedValues();
    }

  /**
   * Folds each attribute over the base symbol in iteration order, with each
   * changeAttributeForSymbol receiving the previous result, then reparses the outcome. It does
   * nothing while the empty sentinel is set.
   */
  void updateRequestParameters(Set<CandleSymbolAttribute<?>> attributes) {
        if (chartSymbol == EMPTY_SYMBOL) {
            return;
        }
        String resultSymbol = chartSymbol.getBaseSymbol();
        for (CandleSymbolAttribute<?> attribute : attributes) {
            resultSymbol = attribute.changeAttributeForSymbol(resultSymbol);
        }
        chartSymbol = CompositeCandleSymbol.parseComposite(resultSymbol);
    }

    private ConfigurationProviderWrapper getConfigurationProvider() {
        return context.getConfigurationProvider();
    }

  public String getUnformattedSymbol() {
    return unformattedSymbol;
  }

  public String getBaseSymbol() {
        return chartSymbol.getBaseSymbol();
    }

    public CompositeCandleSymbol getChartSymbol() {
        return chartSymbol;
    }

  public String getDisplayableSymbol() {
    return displayableSymbol;
  }

  @NotNull
    public Set<SymbolKind> getSymbolKind() {
        return chartSymbol.getSymbolKind();
    }

    public boolean isSymbolKindEmpty() {
        return getSymbolKind().isEmpty();
    }

    /**
     * @param symbolKind specific symbol kind which is tested if it is in
     *                   <br> {@link ExtendedSymbol#getSymbolKind()}
     * @return true only if the symbol kind of the main symbol is not composite and contains the passed parameter
     */
    public boolean isSingularSymbolKind(SymbolKind symbolKind) {
        return !chartSymbol.isCompositeSymbolKind() &&
                getSymbolKind().contains(symbolKind);
    }

    /**
     * @return true if the main symbol is singular
     * @see CompositeCandleSymbol#isSingular()
     */
    public boolean isSingular() {
        return chartSymbol.isSingular();
    }

    public DoubleFormat getPriceFormat() {
        return priceFormat;
    }

    /**
     * Re-reads the tick size from the provider on every call, and recomputes precision and format
     * only when that value changed. Precision itself still comes from overridenTickSize, not from
     * the value returned here.
     */
    public double getTickSize() {
        double oldTickSize = tickSize;
        tickSize = Utils.getTickSize(chartSymbol, context.getTickSizeProvider());
        if (tickSize != oldTickSize) {
            updateTickSizeDependedValues();
        }
        return tickSize;
    }

    public int getPricePrecision() {
        return pricePrecision;
    }

  /**
   * Precision follows overridenTickSize. The format comes from the configuration provider for the
   * raw symbol, or is a zero-digit quote format when there is no provider.
   */
  private void updateTickSizeDependedValues() {
    pricePrecision = TosMath.getPrecision(overridenTickSize);
    ConfigurationProviderWrapper configProvider = getConfigurationProvider();
    priceFormat = (configProvider != null) ? configProvider.getAxisLabelFormat(unformattedSymbol) : DoubleFormat.getQuoteFormat(0);
  }

    /**
     * @return true only if market open session time settings are the same for all
     * symbol components and the symbol kind is not composite
     */
    public boolean isSingularMarketOpenTime() {
        if (chartSymbol.isCompositeSymbolKind()) {
            return false;
        }

        CandleSymbol[] components = chartSymbol.getComponents();
        // A null or empty component array counts as not singular; a single component is trivially
        // singular.
        if (components == null || components.length == 0) {
            return false;
        } else if (components.length == 1) {
            return true;
        }
        // Compares each component's regular-session start with the first component's. Any mismatch
        // returns false; identical starts for all components return true.
        long startOfRth = SymbolTimes.getStartOfRth(components[0].getBaseSymbol());
        for (int i = 1; i < components.length; i++) {
            if (startOfRth != SymbolTimes.getStartOfRth(components[i].getBaseSymbol())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Rebuilds the full symbol with the context's current aggregation period, going through its
     * string form.
     */
    public CandleSymbol getCandleSymbolWithPeriod() {
        CandleSymbol fullSymbol = getChartSymbol().getFullSymbol();
        CandlePeriod period = context.takeAggregationPeriod().getPeriod();
        fullSymbol = CandleSymbol.valueOf(fullSymbol.toString(), period);
        return fullSymbol;
    }
}
