// Stand-in for the thinkScript engine's time line of bars.
package com.fenvetro.tos.thinkscript.runtime;

/**
 * A sequence of bars in time order.
 */
public interface Timeline extends TimeSource {
    int getSize();
}
