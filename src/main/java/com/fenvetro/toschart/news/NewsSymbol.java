package com.fenvetro.toschart.news;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * QD symbol of a news subscription: a base symbol (or {@code *} for any symbol) with its non-default
 * attributes in braces, sorted by key, e.g. {@code IBM{src=CNBC,type=VIDEO}}.
 */
public final class NewsSymbol {
    private static final String ANY_SYMBOL = "*";

    private final String symbol;

    private NewsSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * @return the symbol that matches the news of any symbol
     */
    public static NewsSymbol createAnySymbol() {
        return new NewsSymbol(ANY_SYMBOL);
    }

    /**
     * Base symbol with attributes. A later attribute of the same key replaces an earlier one; default
     * values are left out.
     */
    public static NewsSymbol valueOf(String baseSymbol, NewsSymbolAttribute... attributes) {
        Objects.requireNonNull(baseSymbol, "baseSymbol");
        Map<String, String> values = new TreeMap<>();
        for (NewsSymbolAttribute attribute : attributes) {
            if (attribute.isDefault()) {
                values.remove(attribute.getAttributeKey());
            } else {
                values.put(attribute.getAttributeKey(), attribute.getAttributeValue());
            }
        }
        if (values.isEmpty()) {
            return new NewsSymbol(baseSymbol);
        }
        StringBuilder sb = new StringBuilder(baseSymbol).append('{');
        values.forEach((key, value) -> sb.append(key).append('=').append(value).append(','));
        sb.setCharAt(sb.length() - 1, '}');
        return new NewsSymbol(sb.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsSymbol && ((NewsSymbol) o).symbol.equals(symbol);
    }

    @Override
    public int hashCode() {
        return symbol.hashCode();
    }

    @Override
    public String toString() {
        return symbol;
    }
}
