package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

/**
 * The AnySymbolMatcher always returns {@code true} for any candle symbol.
 */
public final class AnySymbolMatcher implements SymbolMatcher {
    /**
     * Ignores the symbol, so a rule using this matcher matches every requested symbol.
     */
    @Override
    public boolean matches(CompositeCandleSymbol ignored) {
        return true;
    }
}
