/*
 * Defines the four operations a chart data sequence painter supports: drawing its foreground and
 * background, hit-testing a mouse location, and contributing values to the y-axis range. Every
 * call receives the model plus the visible data and axis converters, so an implementation can
 * compute what it needs without keeping its own state.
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

public interface DataSequencePainter<L, T> {

    void paintForeground(ChartGraphics<? extends L> chartGraphics, T model, VisibleChartData visibleData,
            XAxisConverter xConverter, YAxisConverter yConverter, ChartFormatter chartFormatter,
            Point2D cursorLocation);

    void paintBackground(ChartGraphics<? extends L> chartGraphics, T model, VisibleChartData visibleData,
            XAxisConverter xConverter, YAxisConverter yConverter, ChartFormatter chartFormatter);

    /**
     * Returns whether the mouse location falls on what this painter draws for the given model.
     */
    boolean isMouseOver(Point2D mouseLocation, T model, VisibleChartData visibleData, XAxisConverter xConverter,
            YAxisConverter yConverter, ChartFormatter chartFormatter, L laf);

    /**
     * Adds y values that the vertical axis range must include for the visible data.
     */
    void fillYDataAccumulator(YDataAccumulator result, T model, VisibleChartData visibleData,
            TimeAxisConverter xAxisConverterHolder, L laf);

}
