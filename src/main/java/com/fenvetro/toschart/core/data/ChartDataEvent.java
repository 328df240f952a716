/*
 * Immutable record of one change in chart data size, holding the item count before and after the
 * update, e.g. 100 and 120.
 */
package com.fenvetro.toschart.core.data;

public final class ChartDataEvent {
    private final int oldSize;
    private final int newSize;

    public ChartDataEvent(int oldSize, int newSize) {
        this.oldSize = oldSize;
        this.newSize = newSize;
    }

    public int getOldSize() {
        return oldSize;
    }

    public int getNewSize() {
        return newSize;
    }
}
