/*
 * Zooms by selection. While the mouse is dragged, each event only moves the end point of the
 * shared drag model. On release, the pixel span between the stored start point and the release
 * position becomes a range of visible indices, and that range becomes the new visible interval.
 * The zooming painter reads the same drag model to draw the selection, so clearing the start point
 * on release also ends the highlight.
 */
package com.fenvetro.toschart.zooming.drag;

import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.subgraph.DragProcessor;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;
import com.fenvetro.toschart.zooming.mixin.MutableDragModel;

import java.awt.event.MouseEvent;

/**
 * Эталонный класс для зуммирования путем выделения куска
 *
 */
public class LazyZoomingDragProcessor implements DragProcessor {

    private final MutableDragModel dragModel;

    private final XAxisConverter xAxisConverter;

    private final MutableVisibleData mutableVisibleData;

    private final XZoomingFacade zooming;

    public LazyZoomingDragProcessor(MutableDragModel model, MutableVisibleData mutableVisibleData,
            XAxisConverter xAxisConverter, XZoomingFacade zooming) {
        this.dragModel = model;
        this.mutableVisibleData = mutableVisibleData;
        this.xAxisConverter = xAxisConverter;
        this.zooming = zooming;
    }

    @Override
    public void process(MouseEvent e) {
        // The start point must already be in the shared model before dragging begins, because
        // stopDrag reads it and never sets it.
        dragModel.setToPoint(e.getPoint());
    }

    @Override
    public void stopDrag(MouseEvent e) {
        // Both ends are rounded to the nearest visible index, which counts from the start of the
        // current visible window, not from the first item of the chart.
        int fromIndex = (int) Math.round(xAxisConverter.convertCoordinateToVisibleIndex(dragModel.getFromPoint().getX()));
        int toIndex = (int) Math.round(xAxisConverter.convertCoordinateToVisibleIndex(e.getX()));
        // Setting null also clears the end point, and this happens before the early return, so the
        // selection stops being painted whatever the outcome.
        dragModel.setFromPoint(null);
        if (fromIndex == toIndex) {
            // this is an accidental zooming - do nothing, then
            return;
        }

        // The indices are clamped to the range 0 to the visible item count, then offset by the
        // previous start; for example, start 100 and a selection from 20 back to 5 give interval
        // start 105 and size 15.
        int startIndex = Math.max(0, Math.min(fromIndex, toIndex));
        int endIndex = Math.min(mutableVisibleData.getVisibleItems().size(), Math.max(fromIndex, toIndex));
        int prevStart = mutableVisibleData.getStartIndex();
        int size = endIndex - startIndex;
        // If the facade rejects the size, the visible interval stays as it was.
        if (zooming.canUseZoom(size)) {
            mutableVisibleData.setVisibleInterval(startIndex + prevStart, size);
        }

    }
}
