// Stand-in for the thinkScript engine's state of one strategy.
package com.fenvetro.tos.thinkscript.strategies;

/**
 * The state of a strategy (its orders are simulated by the script instance). The class also marks the package of
 * the predefined strategies.
 */
public class BaseStrategy {
    /** A class of the package that holds the predefined strategies. */
    public static final Class<BaseStrategy> STRATEGIES_PACKAGE = BaseStrategy.class;
}
