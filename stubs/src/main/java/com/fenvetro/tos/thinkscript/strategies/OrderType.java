// Stand-in for the thinkScript engine's kinds of strategy orders.
package com.fenvetro.tos.thinkscript.strategies;

/**
 * Entry orders buy (open long) or short (open short); exit orders sell (close long) or cover (close short).
 */
public enum OrderType {
    BUY("Buy"),
    SELL("Sell"),
    SHORT("Sell Short"),
    COVER("Buy to Cover");

    private final String name;

    OrderType(String name) {
        this.name = name;
    }

    /** The name shown to the user, e.g. "Buy". */
    public String getName() {
        return name;
    }
}
