/*
 * Immutable event carrying a contract's symbol and a time, plus a display form of the symbol
 * computed once from it at construction.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.util.SymbolUtil;

/**
 * Chart API event to be fired when contract changes.
 */
public class ContractChangeEvent {

    private final String symbol;
    private final long time;
    private final String displayableSymbol;

    public ContractChangeEvent(final String symbol, final long time) {
        this.symbol = symbol;
        this.time = time;
        // The display form is derived from symbol, so equals and hashCode compare only symbol and
        // time.
        this.displayableSymbol = SymbolUtil.dropDefaultNamespace(symbol);
    }

    public String getSymbol() { return symbol; }

    public long getTime() { return time; }

    public String getDisplayableSymbol() { return displayableSymbol; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ContractChangeEvent that = (ContractChangeEvent) o;

        if (time != that.time) return false;
        return symbol != null ? symbol.equals(that.symbol) : that.symbol == null;
    }

    @Override
    public int hashCode() {
        int result = symbol != null ? symbol.hashCode() : 0;
        // XOR of the high and low halves folds the 64-bit time into an int; for example time
        // 4294967301 gives 4294967301 ^ 1 = 4294967300, which casts to 4.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "{" +
            "symbol='" + symbol + '\'' + ", time=" + time +
            ", displayableSymbol='" + displayableSymbol + '\'' +
            '}';
    }
}
