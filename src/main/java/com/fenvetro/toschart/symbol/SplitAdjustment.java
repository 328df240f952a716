package com.fenvetro.toschart.symbol;

import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;
import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Candle series split adjustment.
 */
public enum SplitAdjustment implements CandleSymbolAttribute<SplitAdjustment> {
    /**
     * Adjust all splits.
     */
    ALL("a"),
    /**
     * Do not adjust for splits.
     */
    NONE("n");

    /**
     * The default is never written into a symbol; changeAttributeForSymbol and
     * normalizeAttributeForSymbol remove it.
     */
    public static final SplitAdjustment DEFAULT = ALL;
    public static final String ATTRIBUTE_KEY = "sa";

    private final String string;

    SplitAdjustment(String string) {
        this.string = string;
    }

    /**
     * Returns enum that corresponds to specified string.
     *
     * @param s the string that represents splits adjustment.
     * @return the corresponding split adjustment.
     * @throws IllegalArgumentException for unknown {@link SplitAdjustment split adjustment}.
     */
    public static SplitAdjustment parse(String s) {
        // Case-insensitive linear scan. A null input matches nothing and throws
        // IllegalArgumentException.
        for (SplitAdjustment ca : values())
            if (ca.toString().equalsIgnoreCase(s))
                return ca;

        throw new IllegalArgumentException("Unknown candle split adjustment: " + s);
    }

    public static SplitAdjustment getAttributeForSymbol(String symbol) {
        String string = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        // A symbol with no sa attribute counts as ALL.
        return string == null ? DEFAULT : parse(string);
    }

    /**
     * Utility method to normalize a symbol that might contain a {@link SplitAdjustment attribute}. If attribute is
     * {@link SplitAdjustment#DEFAULT default} explicitly then it is removed. If there is no attribute specified then
     * symbol is not changed. Unknown value of attribute is not changed.
     *
     * @param symbol the symbol with a {@link SplitAdjustment attribute}
     * @return symbol with normalized {@link SplitAdjustment attribute}.
     */
    public static String normalizeAttributeForSymbol(String symbol) {
        String attribute = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        if (attribute == null)
            return symbol;
        try {
            SplitAdjustment other = parse(attribute);
            // Examples: "a" or "A" is removed, "N" is rewritten to "n", "n" is kept, and an
            // unknown "x" is left unchanged.
            if (other == DEFAULT)
                return MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY);
            if (attribute.equals(other.toString()))
                return symbol;
            return MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, other.toString());
        } catch (IllegalArgumentException e) {
            // unknown value -- ignore
            return symbol;
        }
    }

    @Override
    public String changeAttributeForSymbol(String symbol) {
        // The default is removed, so a symbol with an explicit default and one without it come out
        // identical.
        return this == DEFAULT ? MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) :
            MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, toString());
    }

    public void checkInAttributeImpl(CandleSymbol symbol) {}

    @Override
    public String toString() {
        return string;
    }
}
