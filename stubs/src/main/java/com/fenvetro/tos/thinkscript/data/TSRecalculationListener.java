// Stand-in for the thinkScript engine's listener of the calculation of a script.
package com.fenvetro.tos.thinkscript.data;

/**
 * Told as a script calculates.
 */
public interface TSRecalculationListener {
    void onCalculateBar(int curBar);

    /** The bars from that index on are calculated anew. */
    void onReset(int from);

    void onReinitData();

    /** A function of that name was called. */
    void onCall(String method);

    void onDebug(int bar, double value);

    void onError(String message);

    void onScriptClose();
}
