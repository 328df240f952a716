// Stand-in for the thinkScript engine's order placed by a strategy on a bar.
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.data.CustomColor;

/**
 * An order that a strategy placed on a bar at a price.
 */
public interface IOrder {
    OrderType getType();

    String getName();

    int getOrderAmount();

    int getBarNumber();

    /** The price of the order. */
    double getTick();

    CustomColor getArrowColor();

    CustomColor getTickColor();

    boolean isActive();

    /** The AddOrder instruction of the script that placed the order. */
    OrderConfiguration getParentInstruction();
}
