/*
 * Immutable record of one row in an expanded monkey-bars profile: an integer digit and color index
 * plus high, low and open prices, all fixed in the constructor and only read back through getters.
 */
package com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp;

public class MonkeyBarsExpandedItem {
    private final double open;
    private final double high;
    private final double low;
    private final int digit;
    private final int colorIndex;

    /**
     * The argument order (digit, colorIndex, high, low, open) differs from the field order, so
     * callers must pass the three prices as high, low, open.
     */
    public MonkeyBarsExpandedItem(int digit, int colorIndex, double high, double low, double open) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.digit = digit;
        this.colorIndex = colorIndex;
    }

    public int getDigit() {
        return digit;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getOpen() {
        return open;
    }
}
