package com.fenvetro.toschart.yaxis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gathers the values (with their pixel offsets) that the y axis must show, from every painter of
 * the indicators on one axis. The axis then scales to the lowest and highest of them.
 */
public class YDataAccumulator implements Iterable<YData> {

    private final List<YData> yDatas = new ArrayList<>();
    private boolean zerobase;

    public void add(YData yData) {
        yDatas.add(yData);
    }

    /**
     * Asks the axis to keep zero inside its range.
     */
    public void setZerobase() {
        zerobase = true;
    }

    public boolean isZerobase() {
        return zerobase;
    }

    @Override
    public Iterator<YData> iterator() {
        return yDatas.iterator();
    }
}
