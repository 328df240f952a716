// Stand-in for the candle alignment attribute of the candle API (key "a" in candle symbols).
package com.dxfeed.event.candle;

/**
 * Candle alignment attribute of a {@link CandleSymbol}; the default is not written into symbols.
 */
public enum CandleAlignment implements CandleSymbolAttribute<CandleAlignment> {
    MIDNIGHT("m"), SESSION("s");

    public static final CandleAlignment DEFAULT = MIDNIGHT;
    static final String KEY = "a";

    private final String string;

    CandleAlignment(String string) {
        this.string = string;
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
