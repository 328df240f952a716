// Stand-in for the candle symbol attribute interface of the candle API.
package com.dxfeed.event.candle;

/**
 * An attribute of a {@link CandleSymbol} that can be written into a symbol string.
 *
 * @param <A> the attribute type
 */
public interface CandleSymbolAttribute<A> {
    /**
     * Returns the symbol with this attribute set (a default value is removed from the symbol).
     */
    String changeAttributeForSymbol(String symbol);
}
