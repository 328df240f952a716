/*
 * Holds the src attribute of a news symbol as an EnumSet of sources. valueOf with no arguments
 * returns the shared, empty DEFAULT, which NewsSymbol.valueOf leaves out. getAttributeValue joins
 * the set's names into the text written after src=.
 */
package com.fenvetro.toschart.news;

import com.fenvetro.tos.chartdata.NewsSource;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * News sources that a news subscription takes items from; {@link #DEFAULT} means every source.
 */
public final class NewsSourcesAttribute implements NewsSymbolAttribute {
    public static final NewsSourcesAttribute DEFAULT = new NewsSourcesAttribute(EnumSet.noneOf(NewsSource.class));

    private final Set<NewsSource> sources;

    private NewsSourcesAttribute(Set<NewsSource> sources) {
        this.sources = sources;
    }

    public static NewsSourcesAttribute valueOf(NewsSource... sources) {
        // An empty argument list returns DEFAULT rather than a new empty set; either would compare
        // equal, since equals compares the sets.
        if (sources.length == 0) {
            return DEFAULT;
        }
        // Duplicates collapse in the set, and the set iterates in declaration order. So valueOf(X,
        // X) equals valueOf(X), and the argument order never changes the value text.
        EnumSet<NewsSource> set = EnumSet.noneOf(NewsSource.class);
        for (NewsSource source : sources) {
            set.add(source);
        }
        return new NewsSourcesAttribute(set);
    }

    @Override
    public String getAttributeKey() {
        return "src";
    }

    /**
     * Sources in enum order, joined by '|'.
     */
    @Override
    public String getAttributeValue() {
        return sources.stream().map(Enum::name).collect(Collectors.joining("|"));
    }

    @Override
    public boolean isDefault() {
        return sources.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsSourcesAttribute && ((NewsSourcesAttribute) o).sources.equals(sources);
    }

    @Override
    public int hashCode() {
        return sources.hashCode();
    }
}
