/*
 * Colors for painting the fixed data box: background and OHLC text.
 */
package com.fenvetro.toschart.databox.laf;

import java.awt.Color;

public interface FixedDataBoxLaf {
    Color getFixedDataBoxBackground();

    Color getFixedDataBoxOhlcColor();
}
