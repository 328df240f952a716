// Stand-in for the thinkScript engine's position effect of a strategy order.
package com.fenvetro.tos.thinkscript.strategies;

/**
 * Whether an order opens, closes, or (auto) does what the position needs.
 */
public enum OrderPosEffectMode {
    AUTO,
    TO_OPEN,
    TO_CLOSE
}
