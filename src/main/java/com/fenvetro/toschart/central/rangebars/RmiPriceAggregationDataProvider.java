/*
 * Serves ATR requests by forwarding each call to a remote PriceAggregationDataProvider proxy,
 * which is obtained once from the RMI client at construction.
 */
package com.fenvetro.toschart.central.rangebars;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.common.server.PriceAggregationDataProvider;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RmiPriceAggregationDataProvider implements PriceAggregationDataProvider {

  private final PriceAggregationDataProvider rmiProxy;

  public RmiPriceAggregationDataProvider(@NotNull RMIClient rmiClient) {
    // Fails at construction with NullPointerException on a null client instead of on the first ATR
    // call.
    this.rmiProxy = Objects.requireNonNull(rmiClient).getProxy(PriceAggregationDataProvider.class);
  }

  @Override
  public double calculateAtr(String symbol, long periodLengthMillis) {
    return rmiProxy.calculateAtr(symbol, periodLengthMillis);
  }
}
