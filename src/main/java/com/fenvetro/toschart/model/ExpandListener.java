/*
 * Callback for expand changes; the event carries the index from which data must be recalculated to
 * the end.
 */
package com.fenvetro.toschart.model;

public interface ExpandListener {
    public void expandChanged(ExpandEvent e);
}
