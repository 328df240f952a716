/*
 * Contract for changing a chart's visible x-axis window. It covers stepwise zoom and scroll, reset
 * to all items, factories for panning and zooming drag processors, and a check that an item count
 * is an allowed window size.
 */
package com.fenvetro.toschart.zooming.api;

import com.fenvetro.toschart.subgraph.DragProcessor;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;
import com.fenvetro.toschart.zooming.mixin.DragModel;

import java.awt.geom.Point2D;

public interface XZoomingFacade {
    void zoomOut();

    void zoomIn();

    void scroll(int barCount);

    DragProcessor createPanningProcessor(Point2D dragStart, ZoomingLafOwner laf);

    DragProcessor createZoomingProcessor(Point2D dragStart, ZoomingLafOwner laf);

    DragProcessor createLazyZoomingProcessor(Point2D dragStart, ZoomingLafOwner laf);

    void reset();

    DragModel getZoomingDragModel();

    boolean canUseZoom(int itemsCount);
}
