/*
 * Immutable pair of a cell's current size and minimum size, read by the resizers when a divider
 * drag starts.
 */
package com.fenvetro.toschart.view.multipanel.resizer;

public class CellInfo {

    private final int size;
    private final int minSize;

    public CellInfo(int size, int minSize) {
        this.size = size;
        this.minSize = minSize;
    }

    public int getSize() {
        return size;
    }

    public int getMinSize() {
        return minSize;
    }
}
