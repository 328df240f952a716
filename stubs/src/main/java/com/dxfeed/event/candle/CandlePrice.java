// Stand-in for the candle price attribute of the candle API (key "price" in candle symbols).
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Candle price attribute of a {@link CandleSymbol}; the default is not written into symbols.
 */
public enum CandlePrice implements CandleSymbolAttribute<CandlePrice> {
    LAST("last"),
    BID("bid"),
    ASK("ask"),
    MARK("mark"),
    SETTLEMENT("s");

    public static final CandlePrice DEFAULT = LAST;
    public static final String ATTRIBUTE_KEY = "price";

    private final String string;

    CandlePrice(String string) {
        this.string = string;
    }

    /**
     * Parses the attribute by its string or its name, ignoring case.
     *
     * @throws IllegalArgumentException for an unknown value
     */
    public static CandlePrice parse(String s) {
        for (CandlePrice v : values())
            if (v.string.equalsIgnoreCase(s) || v.name().equalsIgnoreCase(s))
                return v;
        throw new IllegalArgumentException("Unknown candle price: " + s);
    }

    public static CandlePrice getAttributeForSymbol(String symbol) {
        String s = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        return s == null ? DEFAULT : parse(s);
    }

    /**
     * Writes the attribute in its canonical form, or removes it when it is the default;
     * an unknown value is left as it is.
     */
    public static String normalizeAttributeForSymbol(String symbol) {
        String s = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        if (s == null)
            return symbol;
        try {
            return parse(s).changeAttributeForSymbol(symbol);
        } catch (IllegalArgumentException e) {
            return symbol;
        }
    }

    @Override
    public String changeAttributeForSymbol(String symbol) {
        return this == DEFAULT ? MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) :
            MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, string);
    }

    @Override
    public void checkInAttributeImpl(CandleSymbol symbol) {
        symbol.price = this;
    }

    @Override
    public String toString() {
        return string;
    }
}
