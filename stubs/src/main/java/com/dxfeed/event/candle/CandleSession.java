// Stand-in for the candle session attribute of the candle API (key "tho" in candle symbols).
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Candle session attribute of a {@link CandleSymbol}; the default is not written into symbols.
 */
public enum CandleSession implements CandleSymbolAttribute<CandleSession> {
    ANY("false"),
    REGULAR("true");

    public static final CandleSession DEFAULT = ANY;
    public static final String ATTRIBUTE_KEY = "tho";

    private final String string;

    CandleSession(String string) {
        this.string = string;
    }

    /**
     * Parses the attribute by its string or its name, ignoring case.
     *
     * @throws IllegalArgumentException for an unknown value
     */
    public static CandleSession parse(String s) {
        for (CandleSession v : values())
            if (v.string.equalsIgnoreCase(s) || v.name().equalsIgnoreCase(s))
                return v;
        throw new IllegalArgumentException("Unknown candle session: " + s);
    }

    public static CandleSession getAttributeForSymbol(String symbol) {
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
        symbol.session = this;
    }

    @Override
    public String toString() {
        return string;
    }
}
