// Stand-in for the watcher of a recalculation version of the thinkScript engine.
package com.fenvetro.tos.thinkscript.version;

/**
 * Tells whether a version changed since the last recalculation.
 */
public interface IRecalculationController {
    boolean isRecalculationNeeded();

    /** Marks the current version as recalculated. */
    void onRecalculate();
}
