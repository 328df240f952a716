package com.fenvetro.toschart.laf;

/**
 * Turns point sizes into pixel sizes for on-screen text.
 */
public interface FontSizeConverter {

  /**
   * Convert pt font size to pixel font size.
   * @param ptFontSize pt font size.
   * @return Pixel font size.
   */
  int convertFontSizeToPixels(final float ptFontSize);
}
