// Stand-in for the thinkScript engine's label of a value on the price axis.
package com.fenvetro.tos.thinkscript.data;

/**
 * A label at a price level showing a value, above or below the level.
 */
public class ValueLabel {
    private final double level;
    private final double displayedValue;
    private final boolean above;
    private final CustomColor color;

    public ValueLabel(double level, double displayedValue, boolean above, CustomColor color) {
        this.level = level;
        this.displayedValue = displayedValue;
        this.above = above;
        this.color = color;
    }

    public double getLevel() {
        return level;
    }

    public double getDisplayedValue() {
        return displayedValue;
    }

    public boolean isAbove() {
        return above;
    }

    public CustomColor getColor() {
        return color;
    }
}
