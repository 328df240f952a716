// Stand-in for the thinkScript engine's exit order of a strategy.
package com.fenvetro.tos.thinkscript.strategies;

/**
 * An order that closes a position, with the profit of the trade it closed.
 */
public interface IExitOrder extends IOrder {
    double getTradePL();
}
