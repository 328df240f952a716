/*
 * Zooms by horizontal dragging. Each SCALE_STEP pixels of travel since the last applied change
 * move the visible start index by one item while the end index stays fixed, so dragging right
 * widens the window and dragging left narrows it. When the window already starts at item 0,
 * dragging right grows its right edge instead.
 */
package com.fenvetro.toschart.zooming.drag;

import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.subgraph.DragProcessor;
import com.fenvetro.toschart.utils.CursorState;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class ZoomingDragProcessor implements DragProcessor {

    /**
     * Коэффициент скорости скроллинга. Показывает, за сколько пикселов мы получим но одну точку пересечения при
     * перемещении графика
     */
    public static final int SCALE_STEP = 3;

    private final MutableVisibleData mutableVisibleData;
    private final CursorState cursorState;
    private int startX;


    public ZoomingDragProcessor(Point2D dragStart, MutableVisibleData mutableVisibleData, CursorState cursorState) {
        this.mutableVisibleData = mutableVisibleData;
        this.cursorState = cursorState;
        startX = (int) dragStart.getX();
    }

    @Override
    public void process(MouseEvent e) {
        int endX = e.getX();
        // startX stays put while the movement is under SCALE_STEP, so small moves add up until
        // they reach a full step.
        int delta = endX - startX;
        if (Math.abs(delta) < SCALE_STEP) {
            return;
        }
        // Integer division already truncates: a delta of 7 gives a shift of 2, so start 10 becomes
        // 8 and the size grows by 2.
        int shift = Math.round(delta / SCALE_STEP);
        int oldStartIndex = mutableVisibleData.getStartIndex();
        int newStartIndex = Math.max(0, oldStartIndex - shift);
        int oldSize = mutableVisibleData.getVisibleItems().size();
        int newEndIndex = oldSize + oldStartIndex;
        int allItemsCount = mutableVisibleData.getAllItemsCount();
        if (newStartIndex == 0 && oldStartIndex == 0) { //Показываем весь график и тянем вправо. Растягиваем правый край
            newEndIndex = Math.min(allItemsCount, newEndIndex + shift);
        }
        int newSize = newEndIndex - newStartIndex;
        // An empty interval, or one outside 0 to allItemsCount, is dropped and no state changes.
        if (newStartIndex < 0 || newSize <= 0 || newStartIndex + newSize > allItemsCount) {
            return;
        }
        if (newStartIndex != oldStartIndex || newSize != oldSize) {
            mutableVisibleData.setVisibleInterval(newStartIndex, newSize);
            // Moving startX to the current x discards leftover pixels below one step once a change
            // is applied.
            startX = endX;
        }
    }

    @Override
    public void stopDrag(MouseEvent e) {
        // cursorState is dereferenced without a check, so it must not be null.
        cursorState.restore();
    }
}
