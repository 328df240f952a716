// Stand-in for the thinkScript engine's access of a script to the bar axis of its chart.
package com.fenvetro.tos.thinkscript.data;

/**
 * The bars a script is calculated over: the real bars and the expansion to the right.
 */
public interface ScriptDataAccessApi {
    /** Real bars plus the right expansion. */
    int getDataAmount();

    /** The number of real bars. */
    int getLastRealIndex();

    long getTime(int index);
}
