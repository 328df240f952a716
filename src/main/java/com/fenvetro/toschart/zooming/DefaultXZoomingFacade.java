/*
 * Keeps a chart's visible x-axis window, held as a start index and item count in the shared
 * MutableVisibleData, and changes it in steps. It also builds the drag processors for panning and
 * for drag zooming. Zoom in halves the window and keeps its start. Zoom out doubles the window and
 * moves the start left by the old size. Scroll moves the start within bounds, and reset shows
 * every item. canUseZoom limits zoom in to windows of at least minZoom items.
 */
package com.fenvetro.toschart.zooming;

import com.fenvetro.toschart.core.data.DelegateXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.subgraph.DragProcessor;
import com.fenvetro.toschart.utils.CursorState;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;
import com.fenvetro.toschart.zooming.api.ZoomingLoopbacks;
import com.fenvetro.toschart.zooming.drag.LazyZoomingDragProcessor;
import com.fenvetro.toschart.zooming.drag.PanningDragProcessor;
import com.fenvetro.toschart.zooming.drag.ZoomingDragProcessor;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;
import com.fenvetro.toschart.zooming.mixin.DragModel;
import com.fenvetro.toschart.zooming.mixin.MutableDragModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.geom.Point2D;

public class DefaultXZoomingFacade implements XZoomingFacade {
    /**
     * Default smallest window size that canUseZoom accepts.
     */
    private static final int DEFAULT_MIN_ZOOM = 3;

    /**
     * A single drag model is shared by every lazy zooming drag. Each createLazyZoomingProcessor
     * call overwrites its start point, and getZoomingDragModel returns this same instance.
     */
    private final MutableDragModel zoomingDragModel = new MutableDragModel();
    private final MutableVisibleData visibleData;
    private final DelegateXAxisConverter converter;
    private final ZoomingLoopbacks loopbacks;
    private final int minZoom;

    public DefaultXZoomingFacade(MutableVisibleData visibleData, DelegateXAxisConverter converter, ZoomingLoopbacks loopbacks) {
        this(visibleData, converter, loopbacks, DEFAULT_MIN_ZOOM);
    }

    public DefaultXZoomingFacade(MutableVisibleData visibleData, DelegateXAxisConverter converter,
                                 ZoomingLoopbacks loopbacks, int minZoom) {
        this.visibleData = visibleData;
        this.converter = converter;
        this.loopbacks = loopbacks;
        this.minZoom = minZoom;
    }

    @Override
    public void zoomOut() {
        int startIndex = visibleData.getStartIndex();
        int size = visibleData.getVisibleItems().size();
        // Example: start 40, size 20, total 100 gives newSize 40 and newStart 20, so the right
        // edge stays at index 59. When the doubled size is capped at the total, start minus size
        // is already negative for a valid window, so the start clamps to 0.
        int newSize = Math.min(size * 2, visibleData.getAllItemsCount());
        int newStartIndex = Math.max(0, startIndex - size);

        visibleData.setVisibleInterval(newStartIndex, newSize);
    }

    @Override
    public void zoomIn() {
        int size = visibleData.getVisibleItems().size();
        // Integer halving: a window of 7 becomes 3. With the default minZoom of 3, a window of 5
        // halves to 2, which is rejected and leaves the view unchanged.
        int newSize = size / 2;

        if (!canUseZoom(newSize)) {
            return;
        }

        // Keeps the left edge; start 40, size 20 becomes start 40, size 10.
        visibleData.setVisibleInterval(visibleData.getStartIndex(), newSize);
    }

    @Override
    public void scroll(int barCount) {
        int startIndex = visibleData.getStartIndex();
        int size = visibleData.getVisibleItems().size();
        // Clamps the start to the range 0 to total minus size, so scrolling stops at either end.
        // Example: total 100, size 20, start 75, barCount 10 gives min(85, 80) = 80. If the upper
        // bound is negative, max gives 0.
        int newStartIndex = Math.max(0, Math.min(startIndex + barCount, visibleData.getAllItemsCount() - size));

        visibleData.setVisibleInterval(newStartIndex, size);
    }

    @Override
    public DragProcessor createPanningProcessor(Point2D dragStart, ZoomingLafOwner laf) {
        ZoomingLookAndFeel zoomingLaf = laf.getZoomingLookAndFeel();
        // The cursor goes on the component that UiUtils finds by the name ChartView from the
        // loopback component. Drag zooming uses the same lookup.
        Component root = UiUtils.findComponentByName(loopbacks.getComponentForPanningCursor(), "ChartView");
        CursorState cursorState = new CursorState(root, zoomingLaf.getPanningInProcessCursor());

        return new PanningDragProcessor(dragStart, visibleData, converter, loopbacks, cursorState);
    }

    @Override
    public DragProcessor createLazyZoomingProcessor(Point2D dragStart, ZoomingLafOwner laf) {
        // The start point must be stored in the shared model before the processor is built. The
        // facade passes itself so the processor can call back into it.
        zoomingDragModel.setFromPoint(dragStart);

        return new LazyZoomingDragProcessor(zoomingDragModel, visibleData, converter, this);
    }

    @Override
    public DragProcessor createZoomingProcessor(Point2D dragStart, ZoomingLafOwner laf) {
        Component root = UiUtils.findComponentByName(loopbacks.getComponentForPanningCursor(), "ChartView");
        // Drag zooming shows the standard east-resize cursor rather than a cursor from the look
        // and feel.
        CursorState cursorState = new CursorState(root, Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));

        return new ZoomingDragProcessor(dragStart, visibleData, cursorState);
    }

    @Override
    public void reset() {
        visibleData.setVisibleInterval(0, visibleData.getAllItemsCount());
    }

    @Override
    public DragModel getZoomingDragModel() {
        return zoomingDragModel;
    }

    @Override
    public boolean canUseZoom(int itemsCount) {
        // Allowed sizes run from minZoom to the total count, both inclusive. With a total of 2 and
        // minZoom 3, no size passes.
        return itemsCount >= minZoom && itemsCount <= visibleData.getAllItemsCount();
    }
}
