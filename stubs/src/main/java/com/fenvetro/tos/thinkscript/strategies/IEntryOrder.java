// Stand-in for the thinkScript engine's entry order of a strategy.
package com.fenvetro.tos.thinkscript.strategies;

/**
 * An order that opens a position; closed when an exit order matched it.
 */
public interface IEntryOrder extends IOrder {
    boolean isClosed();

    int getExitBar();

    double getExitTick();
}
