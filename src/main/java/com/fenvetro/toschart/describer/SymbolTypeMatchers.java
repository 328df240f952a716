/*
 * Builds symbol matchers for the four symbol types of a SymbolTypeRule. Each matcher applies a
 * SymbolUtil test to the base symbol of a chart symbol, and a composite symbol is passed to that
 * test as null. convert maps a rule to one of the four shared matcher constants.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.describer.api.SymbolTypeRule;

import java.util.function.Predicate;

public class SymbolTypeMatchers {

    public final static SymbolMatcher STOCK = ofPredicate(SymbolUtil::isFundamentalDataSymbol);
    public final static SymbolMatcher FUTURES = ofPredicate(SymbolUtil::isFuturesSymbol);
    public final static SymbolMatcher OPTIONS = ofPredicate(SymbolUtil::isOptionSymbol);
    public final static SymbolMatcher FOREX = ofPredicate(SymbolUtil::isForexSymbol);

    private SymbolTypeMatchers() {
    }

    /**
     * Wraps a string test into a matcher. The symbol's attributes are dropped first, so only the
     * base symbol string reaches the predicate.
     */
    private static SymbolMatcher ofPredicate(Predicate<String> predicate) {
        return symbol -> predicate.test(stripAttributes(symbol));
    }

    /**
     * Returns the base symbol of a singular symbol, or {@code null} for a composite one.
     */
    static String stripAttributes(CompositeCandleSymbol symbol) {
        if (!symbol.isSingular()) {
            return null;
        }
        return symbol.getBaseSymbol();
    }

    /**
     * Returns the shared constants, so equal rules get the same matcher instance. A null symbol
     * type fails in the switch itself with a NullPointerException, before the default branch is
     * reached.
     */
    public static SymbolMatcher convert(SymbolTypeRule rule) {
        switch (rule.getSymbolType()) {
            case STOCK:
                return STOCK;

            case FUTURES:
                return FUTURES;

            case OPTIONS:
                return OPTIONS;

            case FOREX:
                return FOREX;

            default:
                throw new IllegalStateException("Unhandled SymbolTypeRule.Type value: " + rule.getSymbolType());
        }
    }
}
