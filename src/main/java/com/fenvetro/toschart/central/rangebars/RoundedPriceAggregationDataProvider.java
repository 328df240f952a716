/*
 * Decorates another ATR provider so that the ATR it returns is rounded up to a whole number of the
 * current tick size. The tick size is read from the supplier on every call, so it follows the
 * current instrument.
 */
package com.fenvetro.toschart.central.rangebars;

import com.fenvetro.toschart.common.server.PriceAggregationDataProvider;

import java.util.function.DoubleSupplier;

public class RoundedPriceAggregationDataProvider implements PriceAggregationDataProvider {
  private final PriceAggregationDataProvider delegate;
  private final DoubleSupplier currentTickSizeProvider;

  public RoundedPriceAggregationDataProvider(PriceAggregationDataProvider delegate,
      DoubleSupplier currentTickSizeProvider) {
    this.delegate = delegate;
    this.currentTickSizeProvider = currentTickSizeProvider;
  }

  @Override
  public double calculateAtr(String symbol, long periodLengthMillis) {
    double atr = delegate.calculateAtr(symbol, periodLengthMillis);
    double tickSize = currentTickSizeProvider.getAsDouble();
    // Rounds up to the next tick multiple, e.g. ATR 1.23 with tick 0.25 gives 4.92, ceil 5, and so
    // 1.25. A tick size of zero gives infinity or NaN.
    return Math.ceil(atr / tickSize) * tickSize;
  }
}
