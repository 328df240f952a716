/*
 * Handles one drag gesture: it gets each drag event and is told when the drag stops.
 */
package com.fenvetro.toschart.subgraph;

import java.awt.event.MouseEvent;

public interface DragProcessor {
	int ZOOMING_PANNING = 100;

	void process(MouseEvent event);

	void stopDrag(MouseEvent e);
}
