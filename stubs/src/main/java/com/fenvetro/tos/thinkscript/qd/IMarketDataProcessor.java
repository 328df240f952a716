// Stand-in for the thinkScript engine's consumer of received market data.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.runtime.MarketDataHolder;

/**
 * Hands the data waiting in a holder to where it belongs.
 */
public interface IMarketDataProcessor {
    void processData(MarketDataHolder holder);
}
