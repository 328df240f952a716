// Stand-in for the platform's groups of number formats.
package com.fenvetro.tos.qdext;

/**
 * A use of numbers whose format depends on the tick size.
 */
public enum DoubleFormatGroup {
    AXIS_LABEL;

    public DoubleFormat getFormat() {
        return DoubleFormat.PRICE;
    }

    /**
     * Format with as many decimals as the tick size has, at least two; a tick size that is not
     * positive gives the default format.
     */
    public DoubleFormat getFormat(double tickSize) {
        if (!(tickSize > 0) || Double.isInfinite(tickSize)) {
            return getFormat();
        }
        int decimals = Math.max(2, java.math.BigDecimal.valueOf(tickSize).stripTrailingZeros().scale());
        return new DoubleFormat(decimals, decimals, false, false);
    }
}
