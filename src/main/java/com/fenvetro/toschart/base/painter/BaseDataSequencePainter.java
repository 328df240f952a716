/*
 * Provides a base for data sequence painters whose inherited methods draw nothing, report no hover
 * and add no y-range data, so a subclass overrides only what it needs. It also offers a shared
 * static helper that scans the visible chart items for one numeric key and adds their finite
 * maximum and minimum to a y-range accumulator.
 */
package com.fenvetro.toschart.base.painter;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.geom.Point2D;
import java.util.Objects;

public class BaseDataSequencePainter<C, L, T> implements DataSequencePainter<L, T> {

    /**
     * Kept for subclasses; the constructor rejects null with a NullPointerException, so it is
     * never null.
     */
    protected final ColorConverter<C, L> colorConverter;

    public BaseDataSequencePainter(ColorConverter<C, L> colorConverter) {
        Objects.requireNonNull(colorConverter);
        this.colorConverter = colorConverter;
    }

    @Override
    public void paintForeground(ChartGraphics<? extends L> chartGraphics, T model, VisibleChartData visibleData,
            XAxisConverter xConverter, YAxisConverter yConverter, ChartFormatter chartFormatter,
            Point2D cursorLocation) {
    }

    @Override
    public void paintBackground(ChartGraphics<? extends L> chartGraphics, T model, VisibleChartData visibleData,
            XAxisConverter xConverter, YAxisConverter yConverter, ChartFormatter chartFormatter) {
    }

    @Override
    public boolean isMouseOver(Point2D mouseLocation, T model, VisibleChartData visibleData, XAxisConverter xConverter,
            YAxisConverter yConverter, ChartFormatter chartFormatter, L laf) {
        // Default hit test: reports no hover unless a subclass overrides it.
        return false;
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, T model, VisibleChartData visibleData,
            TimeAxisConverter xAxisConverterHolder, L laf) {
    }

    /**
     * Walks every visible item once, tracking the largest and smallest finite value stored under
     * the key, then adds both as YData entries. For example, values 3, NaN and 7 add 7 and 3, and
     * a single value 5 adds 5 twice.
     */
    public static void fillAccumulatorByKey(YDataAccumulator result, DoubleKey key, VisibleChartData visibleData) {
        double maxValue = Double.NEGATIVE_INFINITY;
        double minValue = Double.POSITIVE_INFINITY;

        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem item = visibleItems.get(i);
            double value = item.getValue(key);

            // NaN and infinite values are skipped so that they cannot widen the range to infinity.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                continue;
            }

            maxValue = Math.max(maxValue, value);
            minValue = Math.min(minValue, value);
        }

        // With no finite values the starting extremes stay crossed (negative infinity above
        // nothing), so nothing is added instead of an infinite range.
        if (maxValue < minValue) {
            return;
        }

        result.add(new YData(maxValue));
        result.add(new YData(minValue));
    }

}
