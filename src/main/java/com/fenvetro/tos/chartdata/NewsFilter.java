/*
 * Describes a news request by source, news type, symbols, result limit and keyword, and converts
 * it to and from other symbol forms. Filters are built only through the nested builder. toSymbol
 * encodes a filter as a "NEWS_" string and parseSymbol decodes one, accepting only a narrow set of
 * sources and limits. toNewsSymbol maps the same criteria onto NewsSymbol attributes. normalize
 * splits a filter whose symbols are composite into one filter per component symbol. Component
 * symbols, the normalized parts and the encoded string are each computed on first request and then
 * reused.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.news.NewsCountAttribute;
import com.fenvetro.toschart.news.NewsKeywordsAttribute;
import com.fenvetro.toschart.news.NewsSourcesAttribute;
import com.fenvetro.toschart.news.NewsSymbol;
import com.fenvetro.toschart.news.NewsSymbolAttribute;
import com.fenvetro.toschart.news.NewsType;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable structure for news filter parameters.
 */
public class NewsFilter implements Serializable {
    private static final long serialVersionUID = -297901831190313456L;

    private static final Logging log = Logging.getLogging(NewsFilter.class);

    /**
     * Every new builder starts with this limit, and it is the only nonzero limit that parseSymbol
     * accepts.
     */
    public static final int DEFAULT_LIMIT = 100;
    /**
     * With this limit, toSymbol leaves the limit slot empty, and parseSymbol produces it only when
     * nothing follows the symbol slot.
     */
    public static final int UNLIMITED = 0;

    /**
     * These presets keep the builder defaults: limit 100, type BOTH, and no symbol or keyword.
     * LATEST_NEWS_FILTER also has no source, so isEmpty returns true for it.
     */
    public static final NewsFilter LATEST_NEWS_FILTER = new NewsFilterBuilder().build();
    public static final NewsFilter CNBC_NEWS_FILTER = new NewsFilterBuilder().withSource(NewsSource.CNBC).build();
    public static final NewsFilter BENZINGA_NEWS_FILTER = new NewsFilterBuilder().withSource(NewsSource.BENZINGA).build();
    public static final NewsFilter REUTERS_VIDEO_NEWS_FILTER =
        new NewsFilterBuilder().withSource(NewsSource.REUTERS_VIDEO).build();
    public static final NewsFilter VIDEO_NEWS_FILTER = new NewsFilterBuilder().withType(NewsType.VIDEO).build();

    /**
     * Marks the end of the source, type and symbol slots of the encoded string. Any keyword
     * follows KEYWORD_SEPARATOR instead, and parseSymbol takes everything after that separator, so
     * a keyword may itself contain '_' or ';'.
     */
    private static final char CRITERIA_SEPARATOR = '_';
    private static final char KEYWORD_SEPARATOR = ';';

    private static final String NEWS_ = "NEWS_";

    /**
     * Each with* call overwrites the earlier value for that criterion. build can be called
     * repeatedly, and each call returns a new filter holding the current values.
     */
    public static class NewsFilterBuilder {
        private NewsSource source = null;
        private Set<String> symbolSet = Collections.emptySet();
        private int limit = DEFAULT_LIMIT;
        private String keyword = null;
        private NewsType type = NewsType.BOTH;

        public NewsFilterBuilder() {}

        public NewsFilterBuilder withSource(NewsSource source) {
            this.source = source;
            return this;
        }

        /**
         * A null or empty symbol clears the set instead of being stored, so getSymbol on the built
         * filter returns null.
         */
        public NewsFilterBuilder withSymbol(String symbol) {
            if (symbol != null && !symbol.isEmpty()) {
                this.symbolSet = Collections.singleton(symbol);
            } else {
                this.symbolSet = Collections.emptySet();
            }
            return this;
        }

        /**
         * The filter keeps an unmodifiable view of the caller's set, so the caller must not change
         * the set afterwards. Equality, the hash code and the cached component symbols all depend
         * on its contents.
         */
        public NewsFilterBuilder withSymbolSet(Set<String> symbolSet) {
            if (symbolSet != null && !symbolSet.isEmpty()) {
                this.symbolSet = Collections.unmodifiableSet(symbolSet);
            } else {
                this.symbolSet = Collections.emptySet();
            }
            return this;
        }

        public NewsFilterBuilder withLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public NewsFilterBuilder withKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public NewsFilterBuilder withType(NewsType type) {
            // Mapping null to BOTH keeps the constructor's requireNonNull on type from throwing
            // for builder callers.
            this.type = type == null ? NewsType.BOTH : type;
            return this;
        }

        public NewsFilter build() {
            return new NewsFilter(source, symbolSet, limit, keyword, type);
        }
    }

    private final NewsSource source;
    private final Set<String> symbolSet;
    private final int limit;
    private final String keyword;
    private final NewsType type;

    /**
     * Lazy caches that never take part in equals or hashCode. componentSymbols is transient and is
     * recomputed after deserialization, while parts and qdSymbol are serialized with the object.
     */
    private transient Set<String> componentSymbols;
    private Set<NewsFilter> parts;
    private String qdSymbol;

    private NewsFilter(NewsSource source, Set<String> symbolSet, int limit,
        String keyword, NewsType type)
    {
        this.source = source;
        this.symbolSet = symbolSet;
        this.limit = limit;
        this.keyword = keyword;
        this.type = Objects.requireNonNull(type);
    }

    public NewsSource getSource() {
        return source;
    }

    @NotNull
    public NewsType getType() {
        return type;
    }

    public String getSymbol() {
        // Returns the first symbol in the set's iteration order. The builder methods store either
        // no symbol or a singleton, or else a caller-supplied set.
        return !symbolSet.isEmpty() ? symbolSet.iterator().next() : null;
    }

    public int getLimit() {
        return limit;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Expands every symbol through CompositeSymbol.parseSymbol and collects the component symbols
     * in one set, which is built once and then returned on later calls. normalize relies on this
     * set.
     */
    public Set<String> getComponentSymbols() {
        if (componentSymbols != null) {
            return componentSymbols;
        }

        if (symbolSet.isEmpty()) {
            return componentSymbols = Collections.emptySet();
        }

        componentSymbols = new HashSet<>();
        for (String symbol : symbolSet) {
            if (symbol == null || symbol.isEmpty()) {
                continue;
            }
            try {
                // Each component's symbol is added. A symbol that fails to parse is logged and
                // skipped, and the remaining symbols are still processed.
                for (CompositeSymbol.Component component : CompositeSymbol.parseSymbol(symbol)) {
                    componentSymbols.add(component.getSymbol());
                }
            } catch (IllegalArgumentException e) {
                log.warn("Invalid symbol " + symbol, e);
            }
        }
        return componentSymbols;
    }

    public boolean acceptsPartialKeywordMatch() {
        // Partial keyword matching is accepted for every source, or no source, except
        // MIDNIGHT_TRADER.
        return source == null ||
            !source.equals(NewsSource.MIDNIGHT_TRADER);
    }

    /**
     * Splits the filter into one filter per component symbol, and each new filter copies source,
     * limit, keyword and type. For example, a symbol made of two components yields two
     * single-symbol filters.
     */
    public Set<NewsFilter> normalize() {
        if (parts != null) {
            return parts;
        }

        Set<String> componentSymbols = getComponentSymbols();
        if (componentSymbols.isEmpty()) {
            // A filter with no symbols, or whose symbols all failed to parse, normalizes to itself
            // alone.
            return parts = Collections.singleton(this);
        }

        parts = new HashSet<>();
        for (String symbol : componentSymbols) {
            NewsFilter filter = new NewsFilterBuilder()
                .withSource(source)
                .withSymbol(symbol)
                .withLimit(limit)
                .withKeyword(keyword)
                .withType(type).build();
            parts.add(filter);
        }
        return parts;
    }

    @Override
    public int hashCode() {
        // XORs the same fields that equals compares and leaves out the caches, so equal filters
        // hash alike whether or not their caches are filled.
        return (source == null ? 0 : source.hashCode()) ^
            type.hashCode() ^ limit ^
            (keyword == null ? 0 : keyword.hashCode()) ^ symbolSet.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires the exact class, so an instance of any other class, including a subclass, is
        // never equal to a filter.
        if (obj.getClass() != NewsFilter.class) {
            return false;
        }
        NewsFilter nf = (NewsFilter) obj;
        return TosMath.equals(source, nf.source) && TosMath.equals(type, nf.type) &&
            limit == nf.limit && TosMath.equals(keyword, nf.keyword) &&
            TosMath.equals(symbolSet, nf.symbolSet);
    }

    public boolean isEmpty() {
        // The limit is not checked, so a filter that differs from the defaults only in its limit
        // still counts as empty.
        return source == null && type == NewsType.BOTH && symbolSet.isEmpty() && keyword == null;
    }

    @Override
    public String toString() {
        return "NewsFilter{" +
            "withSource=" + source +
            ",type=" + type +
            ",symbolSet=" + symbolSet +
            ",withLimit=" + limit +
            ",withKeyword=" + keyword +
            '}';
    }

    /**
     * Builds source, type, symbol and limit slots separated by '_', then appends ';' and the
     * keyword if there is one. For example, source REUTERS_VIDEO, type VIDEO, symbol IBM and limit
     * 100 give "NEWS_REUTERS.VIDEO_VIDEO_IBM_100". With source CNBC, type BOTH, the same symbol
     * and the unlimited limit, the result is "NEWS_CNBC__IBM_".
     */
    public String toSymbol() {
        if (qdSymbol != null) {
            return qdSymbol;
        }
        StringBuilder sb = new StringBuilder(NEWS_);
        if (source != null) {
            // naming convention requires '.' as abbreviation separator
            sb.append(source.name().replace(CRITERIA_SEPARATOR, '.'));
        }
        sb.append(CRITERIA_SEPARATOR);
        // BOTH leaves the slot empty, and parseSymbol reads an empty type slot back as BOTH.
        if (type != NewsType.BOTH) {
            sb.append(type.name());
        }

        sb.append(CRITERIA_SEPARATOR);

        if (!symbolSet.isEmpty()) {
            // Only the first symbol of the set is encoded.
            sb.append(symbolSet.iterator().next());
        }

        sb.append(CRITERIA_SEPARATOR);

        if (limit != UNLIMITED) {
            sb.append(limit);
        }

        if (keyword != null) {
            sb.append(KEYWORD_SEPARATOR).append(keyword);
        }

        return qdSymbol = sb.toString();
    }

    /**
     * Fills in defaults for absent criteria: the "any" news symbol when no symbol is set, and the
     * DEFAULT keyword and source attributes when keyword or source is null.
     */
    public NewsSymbol toNewsSymbol() {
        String symbol = getSymbol();
        symbol = symbol != null && !symbol.isEmpty() ? symbol :
                NewsSymbol.createAnySymbol().toString();
        // Futures symbols have their namespace dropped before being passed on.
        symbol = SymbolUtil.isFuturesSymbol(symbol) ? SymbolUtil.dropNamespace(symbol) : symbol;

        NewsCountAttribute limit = NewsCountAttribute.valueOf(getLimit());
        NewsType type = getType();

        String keyword = getKeyword();
        NewsKeywordsAttribute keywordsAttr = keyword != null ? NewsKeywordsAttribute.valueOf(keyword) :
                NewsKeywordsAttribute.DEFAULT;

        NewsSource source = getSource();
        NewsSourcesAttribute sourceAttr = source != null ? NewsSourcesAttribute.valueOf(source) :
                NewsSourcesAttribute.DEFAULT;

        return NewsSymbol.valueOf(symbol, limit, type, keywordsAttr, sourceAttr);
    }

    /**
     * Reverses toSymbol and returns null for any string it does not accept. For
     * "NEWS_CNBC__IBM_100", the remainder "CNBC__IBM_100" gives sourceEnd 4 and typeEnd 5, so the
     * type is BOTH. The next '_' is at 9, so the symbol is "IBM". No ';' follows, so the limit
     * text is "100", which matches DEFAULT_LIMIT.
     */
    public static NewsFilter parseSymbol(String qdSymbol) {
        if (qdSymbol == null || !qdSymbol.startsWith(NEWS_)) {
            return null;
        }

        qdSymbol = qdSymbol.substring(NEWS_.length());

        // Essential criteria 'source', 'type', 'symbol'
        int sourceEnd = qdSymbol.indexOf(CRITERIA_SEPARATOR);
        if (sourceEnd == -1) {
            return null;
        }

        int typeEnd = qdSymbol.indexOf(CRITERIA_SEPARATOR, sourceEnd + 1);
        if (typeEnd == -1) {
            return null;
        }

        NewsSource source = null;
        // An empty source slot, where sourceEnd is 0, leaves source null.
        if (sourceEnd > 1) {
            try {
                // Dots are turned back into underscores to recover the enum name. An unknown name,
                // or a source outside the four listed, gives null.
                source = NewsSource.valueOf(qdSymbol.substring(0, sourceEnd).replace('.',
                        CRITERIA_SEPARATOR));
                if (source != NewsSource.CNBC &&
                    source != NewsSource.REUTERS_VIDEO &&
                    source != NewsSource.MIDNIGHT_TRADER &&
                    source != NewsSource.BENZINGA) {
                    // Other sources are not supported
                    return null;
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        NewsType type;
        try {
            // An empty type slot means BOTH, and an unknown type name gives null.
            type = typeEnd > sourceEnd + 1 ? NewsType.valueOf(qdSymbol.substring(sourceEnd + 1, typeEnd)) :
                    NewsType.BOTH;
        } catch (IllegalArgumentException e) {
            return null;
        }

        int symbolEnd = qdSymbol.indexOf(CRITERIA_SEPARATOR, typeEnd + 1);
        if (symbolEnd == -1) {
            return null;
        }

        // An empty symbol slot gives a null symbol.
        String symbol = symbolEnd > typeEnd + 1 ? qdSymbol.substring(typeEnd + 1, symbolEnd) : null;

        int length = qdSymbol.length();

        // Nothing after the symbol means an unlimited request
        if (length <= symbolEnd + 1) {
            // An unlimited request, such as "NEWS_CNBC__IBM_", is accepted only for CNBC or
            // REUTERS_VIDEO with a symbol present.
            if ((source == NewsSource.CNBC || source == NewsSource.REUTERS_VIDEO) &&
                symbol != null) {
                return new NewsFilterBuilder().withSource(source).withSymbol(symbol).withLimit(UNLIMITED).withType(type)
                    .build();
            } else {
                return null;
            }
        }

        // Optional criterion 'keyword'.
        String keyword = null;

        // When a ';' is found, the limit text runs up to it and the keyword is everything after
        // it.
        int limitEnd = qdSymbol.indexOf(KEYWORD_SEPARATOR, symbolEnd + 1);
        if (limitEnd != -1) {
            keyword = qdSymbol.substring(limitEnd + 1);
        } else if (source == NewsSource.MIDNIGHT_TRADER) {
            // MIDNIGHT_TRADER requires a keyword
            return null;
        } else {
            limitEnd = length;
        }

        // Optional criterion 'limit'
        int limit;
        try {
            // The limit text must be exactly "100". For example, "NEWS_CNBC__IBM_;x" has an empty
            // limit text, which fails to parse and returns null.
            if ((limit = Integer.parseInt(qdSymbol.substring(symbolEnd + 1, limitEnd))) != DEFAULT_LIMIT) {
                // Only the default limit is accepted
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new NewsFilterBuilder().withSource(source).withSymbol(symbol).withLimit(limit).withKeyword(keyword)
            .withType(type).build();
    }
}
