/*
 * Exposes a ChartBorderFactory and, through FontSizeConverterOwner, a font size converter.
 */
package com.fenvetro.toschart.laf;

public interface ChartBorderFactoryOwner extends FontSizeConverterOwner {

    ChartBorderFactory getBorderFactory();
}
