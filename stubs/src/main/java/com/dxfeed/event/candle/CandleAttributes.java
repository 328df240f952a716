// Stand-in for the shared attribute handling of the candle API's symbol attributes.
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

import java.util.function.Function;

/**
 * Reads, writes and normalizes the attributes of candle symbols for {@link CandlePrice},
 * {@link CandleSession}, {@link CandleAlignment} and {@link CandlePeriod}.
 */
final class CandleAttributes {
    private CandleAttributes() {}

    /**
     * Returns the enum constant whose string or name equals {@code s}, ignoring case.
     *
     * @throws IllegalArgumentException for an unknown value
     */
    static <E extends Enum<E>> E parse(E[] values, String s) {
        for (E v : values)
            if (v.toString().equalsIgnoreCase(s) || v.name().equalsIgnoreCase(s))
                return v;
        throw new IllegalArgumentException("Unknown candle attribute value: " + s);
    }

    /**
     * Returns the attribute {@code key} of the symbol, or {@code def} when the symbol has none.
     */
    static <A> A get(String symbol, String key, A def, Function<String, A> parse) {
        String s = MarketEventSymbols.getAttributeStringByKey(symbol, key);
        return s == null ? def : parse.apply(s);
    }

    /**
     * Writes the value into the symbol; the default value is removed instead.
     */
    static String change(String symbol, String key, Object value, Object def) {
        return MarketEventSymbols.changeAttributeStringByKey(symbol, key, value.equals(def) ? null : value.toString());
    }

    /**
     * Writes the attribute {@code key} in its canonical form, or removes it when it is the default;
     * an unknown value is left as it is.
     */
    static String normalize(String symbol, String key, Function<String, ? extends CandleSymbolAttribute<?>> parse) {
        String s = MarketEventSymbols.getAttributeStringByKey(symbol, key);
        if (s == null)
            return symbol;
        try {
            return parse.apply(s).changeAttributeForSymbol(symbol);
        } catch (IllegalArgumentException e) {
            return symbol;
        }
    }
}
