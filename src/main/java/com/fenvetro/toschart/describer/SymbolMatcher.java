/*
 * Predicate deciding whether a rule applies to a composite candle symbol, checked before the time
 * frame.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

@FunctionalInterface
public interface SymbolMatcher {
    boolean matches(CompositeCandleSymbol symbol);
}
