/*
 * Matches candle symbols against a fixed set of plain symbol strings built once in the
 * constructor. Each input string is parsed as a composite symbol, stripped of attributes and cut
 * of its namespace before it is stored, and matches applies the same two steps to the queried
 * symbol. Both sides are therefore compared in the same reduced form, and a lookup is exact string
 * equality on the set.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The CollectionSymbolMatcher returns {@code true} when the given CompositeCandleSymbol, stripped of its
 * attributes and with any namespace dropped, is contained in the given collection
 * of stock symbol strings.
 */
public final class CollectionSymbolMatcher implements SymbolMatcher {
    private static final Logging log = Logging.getLogging(CollectionSymbolMatcher.class);

    private final Set<String> symbols = new HashSet<>();

    public CollectionSymbolMatcher(@NotNull Collection<String> symbols) {
        for (String symbol : symbols) {
            try {
                // A string that fails to parse is logged and skipped rather than failing
                // construction, so the set can end up empty, and such a matcher matches nothing.
                CompositeCandleSymbol parsedSymbol = CompositeCandleSymbol.parseComposite(symbol);
                String cutSymbol = SymbolUtil.dropNamespace(SymbolTypeMatchers.stripAttributes(parsedSymbol));

                if (cutSymbol != null) {
                    this.symbols.add(cutSymbol);
                }
            } catch (IllegalArgumentException e) {
                log.warn("Can't parse symbol in CollectionSymbolMatcher: \"" + symbol + "\"", e);
            }
        }
        if (this.symbols.isEmpty()) {
            log.warn("Resulting CollectionSymbolMatcher is empty. Given symbols list: " + symbols);
        }
    }

    @Override
    public boolean matches(CompositeCandleSymbol symbol) {
        String cutSymbol = SymbolUtil.dropNamespace(SymbolTypeMatchers.stripAttributes(symbol));
        return symbols.contains(cutSymbol);
    }
}
