/*
 * Drives chart panning from mouse events while the panning tool is selected. onModelChange filters
 * out OUT events, active trading drawings and preview mode, then hands the context's current mouse
 * event to processMouseEvent. A left press creates a PanningDragProcessor over an
 * ExpandableVisibleChartData wrapper. A drag either feeds that processor or, when shifting is
 * false, rescales the visible range through processScale. A release stops the processor, clears it
 * and requests a full repaint.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.zooming.drag.PanningDragProcessor;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * @noinspection ALL
 */
public class Panning implements ModelListener<MouseData.SubgraphMouseEvent> {

    /**
     * Set on each drag event that follows a press and cleared on release.
     */
    private boolean dragActive;
    /**
     * Non-null from a left press until the matching release; drag and release events that arrive
     * without it are ignored.
     */
    private PanningDragProcessor dragProcessor;
    /**
     * Reference point for processScale: first the press point, then the point of the last drag
     * that changed the visible range.
     */
    Point begin;
    private final ChartContext context;

    public Panning(ChartContext context) {
        this.context = context;
    }

    public ChartContext getContext() {
        return context;
    }

    @Override
    public void onModelChange(MouseData.SubgraphMouseEvent componentMouseEvent) {
        if (componentMouseEvent == MouseData.SubgraphMouseEvent.OUT) {
            return;
        }

        if (context.getActiveTradingDrawing() != null) {
            return;
        }

        // Passes shifting=true here, so drags coming from this path go to the drag processor and
        // not to processScale.
        if (context.getStyleSettings().takeActiveTool().equals(Tool.PANNING) && !context.isPreviewMode())
            processMouseEvent(context.getMouseEvent(), context, true);
        else return;
    }

    public void processMouseEvent(MouseEvent e, ChartContext context, boolean shifting) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        XAxisModel x_model = context.getBaseModel();
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            // Wraps the provider's visible data so the drag processor can request intervals beyond
            // the last item and have the data expanded.
            MutableVisibleData visibleDataWithExpansionSupport =
                    new ExpandableVisibleChartData(context.getDataProvider().getChartData(), context.getDataProvider().getVisibleData(), context);
            dragProcessor = new PanningDragProcessor(e.getPoint(), visibleDataWithExpansionSupport, context.getDataProvider().getXAxisConverter(), context, null, false);

            begin = e.getPoint();

        } else if (dragProcessor != null && e.getID() == MouseEvent.MOUSE_DRAGGED) {

            dragActive = true;
            if (!shifting) {
                processScale(e, context, x_model);
                return;
            }

            dragProcessor.process(e);

        } else if (dragProcessor != null && e.getID() == MouseEvent.MOUSE_RELEASED) {

            // Both flags are cleared before the full repaint event is sent.
            dragProcessor.stopDrag(e);
            dragProcessor = null;
            dragActive = false;
            context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
        }
    }

    public boolean isDragActive() {
        return dragActive;
    }

    /**
     * Finishes any drag in progress without an event; dragProcessor and dragActive are not reset
     * here.
     */
    public void stop() {
        if (dragProcessor != null) {
            dragProcessor.stopDrag(null);
        }

    }

    /**
     * Turns horizontal drag distance into a change of the visible bar range: every 3 pixels move
     * the start by one bar, with integer division truncating toward zero. Example: range 100..149
     * with delta 12 gives shift 4 and range 96..149; delta -12 gives shift -4 and range 104..149.
     */
    private void processScale(MouseEvent e, ChartContext context, XAxisModel xModel) {
        final int PAN_COUNT_OF_BARS_PER_LINE_NUMBER = 3;

        int delta = e.getPoint().x - begin.x;

        // Moves under 3 pixels are ignored and begin is kept, so small moves add up until they
        // pass the threshold.
        if (Math.abs(delta) < 3) {
            return;
        }

        int shift = Math.round(delta / PAN_COUNT_OF_BARS_PER_LINE_NUMBER);

        // A positive shift widens the range, so it is refused when the model cannot zoom out
        // further.
        if (shift > 0 && !xModel.isAbleZoomOut())
            return;

        int startIndex = Math.max(0, xModel.getStartIndex() - shift);
        int endIndex   = xModel.getEndIndex();

        // When the range already starts at bar 0, a positive shift grows the right end instead,
        // capped at the last index; e.g. 0..49 with shift 4 and 200 indexes becomes 0..53.
        if (startIndex == 0 && startIndex == xModel.getStartIndex()) {
            endIndex = Math.min(xModel.getIndexesAmount() - 1, xModel.getEndIndex() + shift);
        }

        // keep at least 6 bars on screen
        int newBarsOnScreen = endIndex - startIndex + 1;
        if (newBarsOnScreen < 6) {
            // Moves the start back so the range holds exactly 6 bars, e.g. 104..107 becomes
            // 102..107; when endIndex is below 5 this goes negative, and the next check rejects
            // it.
            startIndex = endIndex - 6 + 1;
        }

        // Invalid or unchanged ranges fire no event and leave begin where it is.
        if (startIndex < 0 || endIndex < startIndex || ((startIndex == xModel.getStartIndex() && endIndex == xModel.getEndIndex())))
            return;

        xModel.setVisibleRange(startIndex, endIndex);
        context.setZoomState(ZoomState.NO_ZOOM);

        context.getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SCROLLBAR_MOVED));

        // Resets the reference so the next drag measures only the new movement.
        begin = e.getPoint();
    }

    public boolean isPanActive() {
        return dragProcessor != null;
    }

    /**
     * Forwards everything to the provider's visible data, except that setVisibleInterval can grow
     * the chart data to the right; adding or removing a listener throws
     * UnsupportedOperationException.
     */
    private static class ExpandableVisibleChartData implements MutableVisibleData {

        private final SimpleChartData chartData;
        private final MutableVisibleData delegateVisibleData;
        private final ChartContext context;

        private ExpandableVisibleChartData(
                SimpleChartData chartData,
                MutableVisibleData delegateVisibleData,
                ChartContext context)
        {
            this.chartData = chartData;
            this.delegateVisibleData = delegateVisibleData;
            this.context = context;
        }

        @Override
        public int getAllItemsCount() {
            return delegateVisibleData.getAllItemsCount();
        }

        @Override
        public int getStartIndex() {
            return delegateVisibleData.getStartIndex();
        }

        @Override
        public void setVisibleInterval(int from, int size) {

            // Intervals that fit within the existing items pass straight through.
            if (from + size <= delegateVisibleData.getAllItemsCount()) {
                delegateVisibleData.setVisibleInterval(from, size);
                return;
            }

            // Example: with 500 items, from 480 and size 40, 20 items are wanted; with no current
            // expansion the new expansion is 20.
            int wantedAdditionalItems = from + size - delegateVisibleData.getAllItemsCount();
            int currentExpansion = chartData.expansionSize();

            // right expansion is capped at 1000 items
            int newManualExpansion = Math.min(currentExpansion + wantedAdditionalItems, Expansion.HORIZONTAL_MAX_VALUE);
            // At the cap the request is dropped entirely and the visible interval stays unchanged.
            if (newManualExpansion <= currentExpansion) return;
            // The chart data is grown before the interval is applied to the delegate, and the new
            // right expansion is recorded on the context afterwards.
            chartData.setItems(delegateVisibleData.getAllItemsCount() + wantedAdditionalItems, newManualExpansion);

            context.setZoomState(ZoomState.NO_ZOOM);

            delegateVisibleData.setVisibleInterval(from, size);

            context.setRightExpansion(newManualExpansion);
        }

        @Override
        public void reset() {
            delegateVisibleData.reset();
        }

        @Override
        public ReadOnlyList<ChartItem> getVisibleItems() {
            return delegateVisibleData.getVisibleItems();
        }

        @Override
        public int size() {
            return delegateVisibleData.size();
        }

        @Override
        public double convertToVisibleIndex(double index) {
            return delegateVisibleData.convertToVisibleIndex(index);
        }

        @Override
        public <T> T getCommonValue(CommonObjectKey<T> key) {
            return delegateVisibleData.getCommonValue(key);
        }

        @Override
        public void addListener(ModelListener<VisibleChartData.Event> modelListener) {
            throw new UnsupportedOperationException("not supported for this delegate");
        }

        @Override
        public void removeListener(ModelListener<VisibleChartData.Event> modelListener) {
            throw new UnsupportedOperationException("not supported for this delegate");
        }
    }
}
