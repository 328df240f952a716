/*
 * Callbacks from CurrentDrawingSet for drawing changes, set switches and set info updates.
 */
package com.fenvetro.drawings.sync;

public interface CurrentDrawingSetListener {
    void drawingsChanged(boolean externalChange);

    void drawingSetSwitched();

    void drawingSetInfoChanged();
}
