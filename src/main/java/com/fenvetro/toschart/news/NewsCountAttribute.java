/*
 * Wraps a non-negative item count as the cnt attribute of a news symbol. A count of 0 is reported
 * as default, so NewsSymbol.valueOf leaves cnt out of the braces.
 */
package com.fenvetro.toschart.news;

/**
 * Maximal number of news items that a news subscription asks for; 0 means no limit.
 */
public final class NewsCountAttribute implements NewsSymbolAttribute {
    private final int count;

    private NewsCountAttribute(int count) {
        this.count = count;
    }

    /**
     * Every instance comes through here, so count is never below 0: valueOf(-1) throws, and
     * valueOf(25) gives the value "25".
     */
    public static NewsCountAttribute valueOf(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Negative news count " + count);
        }
        return new NewsCountAttribute(count);
    }

    @Override
    public String getAttributeKey() {
        return "cnt";
    }

    @Override
    public String getAttributeValue() {
        return String.valueOf(count);
    }

    @Override
    public boolean isDefault() {
        return count == 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only count, so two separate valueOf(25) results are equal and make
        // the same symbol key.
        return o instanceof NewsCountAttribute && ((NewsCountAttribute) o).count == count;
    }

    @Override
    public int hashCode() {
        return count;
    }
}
