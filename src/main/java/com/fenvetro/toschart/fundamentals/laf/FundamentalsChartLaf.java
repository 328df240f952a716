/*
 * Colors for the fundamentals chart's plot line, last-price label, and initial-price label and
 * level.
 */
package com.fenvetro.toschart.fundamentals.laf;

import java.awt.Color;

public interface FundamentalsChartLaf {

    Color getPlotColor();

    Color getLastPriceLabelColor();

    Color getInitialPriceLabelColor();

    Color getInitialPriceLevelColor();
}
