/*
 * Implements the Describer service on the client side by forwarding each call to a proxy obtained
 * once from the given RMI client. Both describe overloads pass their arguments through unchanged
 * and return the proxy's promise as is.
 */
package com.fenvetro.toschart.describer.client;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.api.DescriptionTriple;
import com.dxfeed.promise.Promise;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DescriberRmiClient implements DescriberService {

    private final DescriberService proxy;

    public DescriberRmiClient(RMIClient rmiClient) {
        // A null client fails here with NullPointerException before any proxy is requested; the
        // proxy is created once, so every later call goes through the same instance.
        this.proxy = Objects.requireNonNull(rmiClient).getProxy(DescriberService.class);
    }

    @Override
    public @NotNull Promise<Description> describe(@NotNull String localSymbol, @NotNull ChartAggregationPeriod period,
        @NotNull ChartRange range)
    {
        return proxy.describe(localSymbol, period, range);
    }

    @Override
    public @NotNull Promise<List<DescriptionTriple>> describe(@NotNull String localSymbol) {
        return proxy.describe(localSymbol);
    }
}
