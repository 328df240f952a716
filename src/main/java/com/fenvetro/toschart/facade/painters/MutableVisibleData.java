/*
 * Visible chart data whose visible item range can be set or reset by the caller.
 */
package com.fenvetro.toschart.facade.painters;

public interface MutableVisibleData extends VisibleChartData {
    int getAllItemsCount();

    int getStartIndex();

    void setVisibleInterval(int startIndex, int endIndex);

    void reset();
}
