/*
 * Host callbacks for zooming: a BufferTrigger that also supplies the panning cursor's component.
 */
package com.fenvetro.toschart.zooming.api;

import com.fenvetro.toschart.core.BufferTrigger;

import javax.swing.JComponent;

public interface ZoomingLoopbacks extends BufferTrigger {
    JComponent getComponentForPanningCursor();
}
