package com.fenvetro.toschart.news;

/**
 * One attribute of a {@link NewsSymbol}, written as {@code key=value} in the symbol's braces.
 */
public interface NewsSymbolAttribute {
    /**
     * @return the attribute key, the same for every value of one attribute kind
     */
    String getAttributeKey();

    /**
     * @return the attribute value as written in the symbol
     */
    String getAttributeValue();

    /**
     * @return true for the default value, which the symbol leaves out
     */
    boolean isDefault();
}
