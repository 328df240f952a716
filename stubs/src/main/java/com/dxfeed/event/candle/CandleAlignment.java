// Stand-in for the candle alignment attribute of the candle API (key "a" in candle symbols).
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Candle alignment attribute of a {@link CandleSymbol}; the default is not written into symbols.
 */
public enum CandleAlignment implements CandleSymbolAttribute<CandleAlignment> {
    MIDNIGHT("m"),
    SESSION("s");

    public static final CandleAlignment DEFAULT = MIDNIGHT;
    public static final String ATTRIBUTE_KEY = "a";

    private final String string;

    CandleAlignment(String string) {
        this.string = string;
    }

    /**
     * Parses the attribute by its string or its name, ignoring case.
     *
     * @throws IllegalArgumentException for an unknown value
     */
    public static CandleAlignment parse(String s) {
        for (CandleAlignment v : values())
            if (v.string.equalsIgnoreCase(s) || v.name().equalsIgnoreCase(s))
                return v;
        throw new IllegalArgumentException("Unknown candle alignment: " + s);
    }

    public static CandleAlignment getAttributeForSymbol(String symbol) {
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
        symbol.alignment = this;
    }

    @Override
    public String toString() {
        return string;
    }
}
