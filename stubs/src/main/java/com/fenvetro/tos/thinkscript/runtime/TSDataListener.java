// Stand-in for the thinkScript engine's listener of time machine data changes.
package com.fenvetro.tos.thinkscript.runtime;

/**
 * Receives the changes of the bars of a time machine.
 */
public interface TSDataListener {
    /** All bars were replaced. */
    void onFullDataChange(Timeline dataSet);

    /** Only the last bar changed or bars were appended. */
    void onIncrementalChange(Timeline dataSet);

    void onError(Timeline dataSet);

    void onCorpActionsChange(Timeline dataSet);

    /** Bars from the given index on changed. */
    void onDataChanged(Timeline dataSet, int changedFrom);
}
