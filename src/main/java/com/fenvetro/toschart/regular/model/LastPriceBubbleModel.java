/*
 * Immutable pair of a price value and a palette-based color; it is the value type of
 * SymbolUtil.LAST_PRICE_BUBBLE, and both fields are set once.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

public class LastPriceBubbleModel {
    private final PaletteBasedColor color;
    private final double value;

    public LastPriceBubbleModel(PaletteBasedColor color, double value) {
        this.color = color;
        this.value = value;
    }

    public PaletteBasedColor getColor() {
        return color;
    }

    public double getValue() {
        return value;
    }
}
