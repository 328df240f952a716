// Stand-in for the candle price attribute of the candle API (key "price" in candle symbols).
package com.dxfeed.event.candle;

/**
 * Candle price attribute of a {@link CandleSymbol}; the default is not written into symbols.
 */
public enum CandlePrice implements CandleSymbolAttribute<CandlePrice> {
    LAST("last"), BID("bid"), ASK("ask"), MARK("mark"), SETTLEMENT("s");

    public static final CandlePrice DEFAULT = LAST;
    static final String KEY = "price";

    private final String string;

    CandlePrice(String string) {
        this.string = string;
    }

    public static CandlePrice getAttributeForSymbol(String symbol) {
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
