/*
 * Buy, sell or mixed side of a group; get picks MIXED for both, BUY for buy only, otherwise SELL.
 */
package com.fenvetro.toschart.core.groupingarea;

/**
 * Enum for accounting of group color
 */
public enum GroupingColor {
    BUY, SELL, MIXED;

    public String getKey() {
        return name().toLowerCase();
    }

    public static GroupingColor get(boolean hasBuy, boolean hasSell) {
        if (hasBuy && hasSell) return MIXED;
        if (hasBuy) return BUY;
        return SELL;
    }
}
