/*
 * Holds the kw attribute of a news symbol. valueOf turns null or empty input into the shared
 * DEFAULT, which isDefault reports, so NewsSymbol.valueOf drops kw from the symbol rather than
 * writing it with no text.
 */
package com.fenvetro.toschart.news;

import java.util.Objects;

/**
 * Keyword that the news items of a news subscription must contain; {@link #DEFAULT} means any.
 */
public final class NewsKeywordsAttribute implements NewsSymbolAttribute {
    public static final NewsKeywordsAttribute DEFAULT = new NewsKeywordsAttribute("");

    private final String keywords;

    private NewsKeywordsAttribute(String keywords) {
        this.keywords = keywords;
    }

    public static NewsKeywordsAttribute valueOf(String keywords) {
        // Null never reaches the private constructor, and DEFAULT is built with a non-null string,
        // so keywords is never null and equals can call keywords.equals without a check.
        return keywords == null || keywords.isEmpty() ? DEFAULT : new NewsKeywordsAttribute(keywords);
    }

    @Override
    public String getAttributeKey() {
        return "kw";
    }

    @Override
    public String getAttributeValue() {
        return keywords;
    }

    @Override
    public boolean isDefault() {
        return keywords.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsKeywordsAttribute && ((NewsKeywordsAttribute) o).keywords.equals(keywords);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(keywords);
    }
}
