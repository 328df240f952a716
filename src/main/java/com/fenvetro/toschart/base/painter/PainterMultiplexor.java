/*
 * Combines several data sequence painters into one by forwarding every call to each of them in
 * list order. Painting and y-range filling reach every painter with the same arguments, while the
 * hover test stops at the first painter that reports a hit. The painter list is fixed when the
 * object is built.
 */
package com.fenvetro.toschart.base.painter;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PainterMultiplexor<L, T> implements DataSequencePainter<L, T> {

    private final List<DataSequencePainter<L, T>> painters;

    public PainterMultiplexor(List<DataSequencePainter<L, T>> painters) {
        // Copies the given list, so later changes to the caller's list do not change which
        // painters run. A null list throws from the ArrayList constructor.
        this.painters = Collections.unmodifiableList(new ArrayList<>(painters));
    }

    @Override
    public void paintForeground(ChartGraphics<? extends L> chartGraphics, T model, VisibleChartData visibleData,
            XAxisConverter xConverter, YAxisConverter yConverter, ChartFormatter chartFormatter,
            Point2D cursorLocation) {
        // Calls run in list order, so on a shared graphics object later painters draw after
        // earlier ones.
        for (DataSequencePainter<L, T> painter : painters) {
            painter.paintForeground(chartGraphics, model, visibleData, xConverter, yConverter, chartFormatter,
                    cursorLocation);
        }
    }

    @Override
    public void paintBackground(ChartGraphics<? extends L> chartGraphics, T model, VisibleChartData visibleData,
            XAxisConverter xConverter, YAxisConverter yConverter, ChartFormatter chartFormatter) {
        for (DataSequencePainter<L, T> painter : painters) {
            painter.paintBackground(chartGraphics, model, visibleData, xConverter, yConverter, chartFormatter);
        }
    }

    @Override
    public boolean isMouseOver(Point2D mouseLocation, T model, VisibleChartData visibleData, XAxisConverter xConverter,
            YAxisConverter yConverter, ChartFormatter chartFormatter, L laf) {
        // Returns true at the first painter that reports a hit and skips the rest; an empty list
        // yields false.
        for (DataSequencePainter<L, T> painter : painters) {
            if (painter.isMouseOver(mouseLocation, model, visibleData, xConverter, yConverter, chartFormatter, laf)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, T model, VisibleChartData visibleData,
            TimeAxisConverter xAxisConverterHolder, L laf) {
        // All painters add to the same accumulator, so the resulting range covers every painter's
        // contribution.
        for (DataSequencePainter<L, T> painter : painters) {
            painter.fillYDataAccumulator(result, model, visibleData, xAxisConverterHolder, laf);
        }
    }

}
