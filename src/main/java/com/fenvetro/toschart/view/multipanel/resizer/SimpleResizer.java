package com.fenvetro.toschart.view.multipanel.resizer;

/**
 * Simple resizer implementation that only move divider
 *
 */
public class SimpleResizer extends AbstractResizer {
    protected int resize(int shift) {
        int dividerIndex = getDividerIndex();

        //negative shift shrinks the cell before the divider, positive shift shrinks the cell after it
        int shrinkCellIndex = (int) Math.signum(shift) < 0 ? dividerIndex : dividerIndex + 1;
        int growCellIndex = (int) Math.signum(shift) < 0 ? dividerIndex + 1 : dividerIndex;

        int absShift = Math.abs(shift);
        // Only the two cells next to the divider change. The shift is clamped to what the
        // shrinking cell can give above its minimum.
        if (sizes[shrinkCellIndex] - absShift < cells[shrinkCellIndex].getMinSize()) {
            //shift the divider up to min size
            absShift = sizes[shrinkCellIndex] - cells[shrinkCellIndex].getMinSize();
        }

        // Nothing can move, so the whole shift is returned and processResizing reports no change.
        if (absShift == 0) return shift;

        sizes[shrinkCellIndex] -= absShift;
        sizes[growCellIndex] += absShift;

        // The leftover keeps the sign of shift: -30 with 20 used returns -10.
        return shift < 0 ? shift + absShift : shift - absShift;
    }
}
