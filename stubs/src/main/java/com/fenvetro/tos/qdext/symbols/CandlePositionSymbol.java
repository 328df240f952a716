// Stand-in for the position part of the platform's portfolio symbols.
package com.fenvetro.tos.qdext.symbols;

import java.util.Objects;

/**
 * The position a portfolio key is about; {@link #EMPTY} means the whole portfolio.
 */
public final class CandlePositionSymbol {
    public static final CandlePositionSymbol EMPTY = new CandlePositionSymbol("", false);

    private final String symbol;
    private final boolean option;

    private CandlePositionSymbol(String symbol, boolean option) {
        this.symbol = symbol;
        this.option = option;
    }

    static CandlePositionSymbol valueOf(String symbol, boolean option) {
        return symbol == null || symbol.isEmpty() ? EMPTY : new CandlePositionSymbol(symbol, option);
    }

    String getSymbol() {
        return symbol;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CandlePositionSymbol && ((CandlePositionSymbol) o).symbol.equals(symbol) &&
            ((CandlePositionSymbol) o).option == option;
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, option);
    }

    @Override
    public String toString() {
        return symbol;
    }
}
