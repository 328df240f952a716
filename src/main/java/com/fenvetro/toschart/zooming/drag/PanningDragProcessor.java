/*
 * Pans the chart horizontally by dragging. The constructor replaces the shared converter's
 * delegate with a ShiftedXAxisConverter wrapped around the original, so everything painted during
 * the drag sees a pixel offset. Each mouse move adds to an accumulated pixel distance, turns whole
 * item widths of it into a shift of the visible start index, and keeps only the remainder as the
 * painted offset. stopDrag puts the original delegate back and recomputes the interval with it.
 */
package com.fenvetro.toschart.zooming.drag;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.data.DelegateXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.subgraph.DragProcessor;
import com.fenvetro.toschart.utils.CursorState;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class PanningDragProcessor implements DragProcessor {

    private final MutableXAxisConverter originalDelegate;

    private final BufferTrigger trigger;

    private final CursorState cursorState;
    private final MutableVisibleData visibleData;
    private final DelegateXAxisConverter converter;
    private final ShiftedXAxisConverter panDelegate;

    /**
     * shows if the start index is limited, so that the visible interval can't be dragged beyond the last item
     * of the graph.
     */
    private final boolean indexOverflowControlEnabled;

    /**
     * prevX is the last mouse x seen; offset is the pixel shift not yet turned into whole indices,
     * and it grows when the mouse moves left, which pans toward later items.
     */
    private double prevX;
    private double offset;

    public PanningDragProcessor(Point2D startPoint, MutableVisibleData visibleData,
            DelegateXAxisConverter converter, BufferTrigger trigger, CursorState cursorState) {
        this(startPoint, visibleData, converter, trigger, cursorState, true);
    }

    public PanningDragProcessor(Point2D startPoint, MutableVisibleData visibleData,
            DelegateXAxisConverter converter, BufferTrigger trigger,
            CursorState cursorState, boolean indexOverflowControlEnabled) {

        this.trigger = trigger;
        this.cursorState = cursorState;
        this.visibleData = visibleData;
        this.converter = converter;
        this.indexOverflowControlEnabled = indexOverflowControlEnabled;

        // The unshifted delegate is kept so stopDrag can restore it and so item widths are
        // measured without the pan offset.
        originalDelegate = converter.getDelegate();
        panDelegate = new ShiftedXAxisConverter(originalDelegate);
        converter.setDelegate(panDelegate);
        prevX = startPoint.getX();
    }

    @Override
    public void process(MouseEvent e) {

        double currentX = e.getPoint().getX();

        offset = offset + prevX - currentX;
        prevX = currentX;

        int size = visibleData.size();
        int allItemsCount = visibleData.getAllItemsCount();

        // The width of the first visible item stands for every item: offset 25 with width 10 gives
        // a delta of 2.5, which rounds to a start shift of 3.
        double indexDelta = offset / originalDelegate.calculateVisibleIndexWidth(0);

        int newStartVisibleIndex = (int) Math.round(indexDelta);
        int currentStartIndex = visibleData.getStartIndex();
        int notLimitedStartIndex = currentStartIndex + newStartVisibleIndex;
        // With overflow control, the start cannot pass allItemsCount minus the visible size, so
        // the last item stays in view; in both modes the start is kept at 0 or above.
        int limitedStartIndex = Math.min(notLimitedStartIndex, allItemsCount - visibleData.size());
        int newStartIndex = Math.max(0, indexOverflowControlEnabled ? limitedStartIndex : notLimitedStartIndex);

        if (newStartVisibleIndex != 0) {
            if (currentStartIndex != newStartIndex) {
                visibleData.setVisibleInterval(newStartIndex, size);
                double firstItemWidth = originalDelegate.calculateVisibleIndexWidth(0);
                // The new offset is the unused share of the first item's width, with its sign
                // flipped: delta 2.5 and width 10 give fraction 0.5, newOffset 5, and an offset of
                // -5 after panning toward later items.
                double itemShift = Math.abs(indexDelta - (int) indexDelta);
                double newOffset = Math.round(firstItemWidth * (1. - itemShift));
                offset = offset < 0 ? newOffset : -newOffset;
            }
        }

        // At the first item a negative offset, and at the last item (with overflow control) a
        // positive offset, would drag the chart past its end, so each is reset to 0.
        if (visibleData.getStartIndex() == 0 && offset < 0) {
            offset = 0;
        }

        if (indexOverflowControlEnabled && visibleData.getStartIndex() + size == allItemsCount && offset > 0) {
            offset = 0;
        }

        // Only the integer part of the offset is applied; the fraction stays in offset and carries
        // into the next event.
        panDelegate.setPixelOffset((int) offset);
        trigger.needBufferUpdate();
    }

    @Override
    public void stopDrag(MouseEvent e) {
        // Without restoring, the converter would keep applying the last pan offset after the drag.
        converter.setDelegate(originalDelegate);
        // The cursor state is optional here and is skipped when null.
        if (cursorState != null) {
            cursorState.restore();
        }
        //just recalculate the buffers
        visibleData.setVisibleInterval(visibleData.getStartIndex(), visibleData.getVisibleItems().size());
        trigger.needBufferUpdate();
    }
}
