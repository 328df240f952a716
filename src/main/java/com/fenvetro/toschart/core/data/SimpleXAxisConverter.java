/*
 * Spreads the visible items evenly across a pixel width: each item gets width divided by the
 * visible count, and coordinates and visible indices convert by multiplying or dividing by that
 * step.
 */
package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

public class SimpleXAxisConverter implements MutableXAxisConverter {

    private final VisibleChartData chartData;
    /**
     * Zero until setPixelAmount is called, so every step and coordinate is zero before then.
     */
    private int width;

    public SimpleXAxisConverter(VisibleChartData chartData) {
        this.chartData = chartData;
    }

    @Override
    public double convertCoordinateToVisibleIndex(double pixel) {
        return pixel / calculateStep();
    }

    @Override
    public double convertVisibleIndexToCoordinate(double index) {
        return index * calculateStep();
    }

    @Override
    public double calculateVisibleIndexWidth(int index) {
        // Every index has the same width, so the argument plays no part.
        return calculateStep();
    }

    @Override
    public double convertIndexToVisibleIndex(double index) {
        return chartData.convertToVisibleIndex(index);
    }

    /**
     * E.g. 800 pixels over 200 visible items gives a step of 4; with no visible items the double
     * division yields Infinity, or NaN when the width is also 0, instead of throwing.
     */
    private double calculateStep() {
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        // visible items size may be 0
        return ((double) getPixelAmount()) / visibleItems.size();
    }

    @Override
    public int getPixelAmount() {
        return width;
    }

    @Override
    public void setPixelAmount(int width) {
        this.width = width;
    }
}
