// Stand-in for the thinkScript engine's base holder of QD constants.
package com.fenvetro.tos.thinkscript.qd;

/**
 * Base of the chart's constant holders; it holds no constants of its own that the code reads.
 */
public class QDConstants {
    protected QDConstants() {
    }
}
