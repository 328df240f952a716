/*
 * Supplies fixed order colors: cyan for profitable orders, red for unprofitable ones.
 */
package com.fenvetro.toschart.laf;

import java.awt.Color;

public class DefaultOrderLookAndFeel implements OrderLookAndFeel {
    @Override
    public Color getDefaultProfitableColor() {
        return Color.CYAN;
    }

    @Override
    public Color getDefaultUnprofitableColor() {
        return Color.RED;
    }
}
