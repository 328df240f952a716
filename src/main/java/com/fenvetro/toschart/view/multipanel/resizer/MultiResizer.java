package com.fenvetro.toschart.view.multipanel.resizer;

/**
 * Resizer implementation that checks all cells except current for possibility to use
 * the shift for divider movement
 *
 */
public class MultiResizer extends AbstractResizer {

    protected int resize(int shift) {
        if (shift == 0) return 0;

        int dir = (int) Math.signum(shift);
        int dividerIndex = getDividerIndex();

        //negative shift shrinks the cell before the divider, positive shift shrinks the cell after it
        int shrinkCellIndex = (int) Math.signum(shift) < 0 ? dividerIndex : dividerIndex + 1;
        int growCellIndex = (int) Math.signum(shift) < 0 ? dividerIndex + 1 : dividerIndex;

        int absRemainedShift = Math.abs(shift);

        // When the neighbouring cell reaches its minimum, the rest of the shift moves on to the
        // next cell in the same direction. The cell on the other side of the divider gets
        // everything taken. Example: sizes 100, 50, 40, minimums 30, divider 0, shift +40 gives
        // 130, 30, 30 with 10 returned.
        while (shrinkCellIndex >= 0 && shrinkCellIndex < cells.length) {
            int shrinkCellNewSize = sizes[shrinkCellIndex] - absRemainedShift;
            int shrinkCellMinSize = cells[shrinkCellIndex].getMinSize();
            if (shrinkCellNewSize >= shrinkCellMinSize) {

                sizes[shrinkCellIndex] = shrinkCellNewSize;
                sizes[growCellIndex] += absRemainedShift;

                return 0;

            } else {
                //shrink cell to min size, increase growable cell and calculate
                //the new divider position for the next cell
                int usedShift = sizes[shrinkCellIndex] - shrinkCellMinSize;
                absRemainedShift = shrinkCellMinSize - shrinkCellNewSize;

                sizes[shrinkCellIndex] = shrinkCellMinSize;
                sizes[growCellIndex] += usedShift;
            }

            shrinkCellIndex += dir;
        }

        // The unused amount carries the sign of the shift, as processResizing expects.
        return shift < 0 ? -absRemainedShift : absRemainedShift;
    }
}
