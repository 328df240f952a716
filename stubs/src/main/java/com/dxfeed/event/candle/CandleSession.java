// Stand-in for the candle session attribute of the candle API (key "tho" in candle symbols).
package com.dxfeed.event.candle;

/**
 * Candle session attribute of a {@link CandleSymbol}; the default is not written into symbols.
 */
public enum CandleSession implements CandleSymbolAttribute<CandleSession> {
    ANY("false"), REGULAR("true");

    public static final CandleSession DEFAULT = ANY;
    static final String KEY = "tho";

    private final String string;

    CandleSession(String string) {
        this.string = string;
    }

    public static CandleSession getAttributeForSymbol(String symbol) {
        return CandleAttributes.get(symbol, KEY, DEFAULT, s -> CandleAttributes.parse(values(), s));
    }

    @Override
    public String changeAttributeForSymbol(String symbol) {
        return CandleAttributes.change(symbol, KEY, this, DEFAULT);
    }

    @Override
    public String toString() {
        return string;
    }
}
