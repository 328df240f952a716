/*
 * Mouse adapter base that routes enter and move events to updateCursor, an empty hook for
 * subclasses; drag events are ignored.
 */
package com.fenvetro.toschart.control.mousehandling;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class ChartComponentMouseEventHandler extends MouseAdapter {
	protected static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
	
    public void mouseEntered(MouseEvent e) {
        updateCursor(e);
    }

    public void mouseMoved(MouseEvent e) {
        updateCursor(e);
    }

    public void mouseDragged(MouseEvent e) {
    }

    protected void updateCursor(MouseEvent event) {
    }
}
