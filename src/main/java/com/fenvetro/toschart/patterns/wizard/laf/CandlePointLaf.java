/*
 * Supplies the text, border and fill colors used to draw a candle point.
 */
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

public interface CandlePointLaf {

    Color getCandlePointTextColor();

    Color getCandlePointBorderColor();

    Color getCandlePointFillColor();

}
