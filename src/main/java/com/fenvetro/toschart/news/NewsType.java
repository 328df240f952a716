package com.fenvetro.toschart.news;

/**
 * Kind of news items that a news subscription asks for: text stories, videos or both.
 */
public enum NewsType implements NewsSymbolAttribute {
    TEXT,
    VIDEO,
    BOTH;

    @Override
    public String getAttributeKey() {
        return "type";
    }

    @Override
    public String getAttributeValue() {
        return name();
    }

    @Override
    public boolean isDefault() {
        return this == BOTH;
    }
}
