package com.fenvetro.toschart.symbol;

import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Candle series dividend adjustment.
 */
@NonNls
public enum DividendAdjustment implements CandleSymbolAttribute<DividendAdjustment> {
    /**
     * Adjust all (ordinary and extra) dividends.
     */
    ALL("a"),
    /**
     * Adjust special (extra) dividends.
     * This mode is the {@link #DEFAULT default}.
     */
    SPECIAL("s"),
    /**
     * Do not adjust for dividends.
     */
    NONE("n");

    /**
     * The default is never written into a symbol; changeAttributeForSymbol removes it instead.
     */
    public static final DividendAdjustment DEFAULT = SPECIAL;
    public static final String ATTRIBUTE_KEY = "da";

    // caching map which is initialized in static constructor
    private static final Map<String, DividendAdjustment> BY_STRING = new HashMap<>();

    static {
        // The map is keyed by the exact code, so parse tries an exact match before the
        // case-insensitive scan.
        for (DividendAdjustment a : values())
            BY_STRING.put(a.toString(), a);
    }

    private final String string;

    DividendAdjustment(String string) {
        this.string = string;
    }

    /**
     * Returns enum that corresponds to specified string.
     *
     * @param s string representation of {@link DividendAdjustment}.
     * @return {@link DividendAdjustment}.
     * @throws IllegalArgumentException on unknown {@link DividendAdjustment}.
     */
    public static DividendAdjustment parse(String s) {
        DividendAdjustment result = BY_STRING.get(s);
        if (result != null)
            return result;

        // Case-insensitive fallback, so "A" parses to ALL. A null input matches nothing and ends
        // in IllegalArgumentException.
        for (DividendAdjustment adjustment : values()) {
            if (adjustment.toString().equalsIgnoreCase(s))
                return adjustment;
        }

        throw new IllegalArgumentException("Unknown candle adjustment: " + s);
    }

    public static DividendAdjustment getAttributeForSymbol(String symbol) {
        String string = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        // A symbol with no da attribute counts as SPECIAL.
        return string == null ? DEFAULT : parse(string);
    }

    /**
     * Utility method to normalize a symbol that might contain a {@link DividendAdjustment attribute}. If attribute is
     * {@link DividendAdjustment#DEFAULT default} explicitly then it is removed. If there is no attribute specified then
     * symbol is not changed. Unknown value of attribute is not changed.
     *
     * @param symbol the symbol with a {@link DividendAdjustment attribute}
     * @return symbol with normalized {@link DividendAdjustment attribute}.
     */
    public static String normalizeAttributeForSymbol(String symbol) {
        String attribute = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        if (attribute == null)
            return symbol;
        try {
            DividendAdjustment other = parse(attribute);
            // Examples: "s" or "S" is removed, "A" is rewritten to "a", "a" is kept, and an
            // unknown "x" is left unchanged.
            if (other == DEFAULT)
                return MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY);
            if (attribute.equals(other.toString()))
                return symbol;
            return MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, other.toString());
        } catch (IllegalArgumentException ignored) {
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

    @NonNls
    @Override
    public String toString() {
        return string;
    }
}
