/*
 * Gives access to a converter from point font sizes to pixels.
 */
package com.fenvetro.toschart.laf;

public interface FontSizeConverterOwner {

  FontSizeConverter getFontSizeConverter();
}
