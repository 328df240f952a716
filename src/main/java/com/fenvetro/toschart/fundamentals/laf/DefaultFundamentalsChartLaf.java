/*
 * Fixed default colors for the fundamentals chart: one plot color also used for the last-price
 * label, and light gray shared by the initial-price label and level.
 */
package com.fenvetro.toschart.fundamentals.laf;

import java.awt.Color;

public class DefaultFundamentalsChartLaf implements FundamentalsChartLaf {
    @Override
    public Color getPlotColor() {
        return new Color(0x956900);
    }

    @Override
    public Color getLastPriceLabelColor() {
        return getPlotColor();
    }

    @Override
    public Color getInitialPriceLabelColor() {
        return Color.lightGray;
    }

    @Override
    public Color getInitialPriceLevelColor() {
        return getInitialPriceLabelColor();
    }
}
