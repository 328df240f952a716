/*
 * paint forwards every call unchanged to paintInternal, which each concrete painter supplies. The
 * constructor and paintInternal are package-private, so subclasses must live in this package. The
 * static toPoint maps a chart point, given as a time and a value, to a pixel: y comes from the
 * value, and x is the center of the bar whose visible index the time falls in. toPoint takes every
 * converter as an argument and needs no painter instance.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.AnyPatternName;
import com.fenvetro.toschart.patterns.model.AnyPatternParameters;
import com.fenvetro.toschart.patterns.model.BasePattern;
import com.fenvetro.toschart.patterns.model.BasePatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.BasePatternQueryModel;
import com.fenvetro.toschart.patterns.model.BasePatternStorableModel;

import java.awt.geom.Point2D;

/**
 * Abstract class-tool for rendering background for all types of patterns.
 */
@SuppressWarnings("unchecked")
public abstract class BasePatternBackgroundPainter<B extends BasePattern,
        Q extends BasePatternQueryModel<B, P, N>,
        P extends AnyPatternParameters<B>,
        N extends AnyPatternName,
        D extends BasePatternDisplayParameters,
        T extends BasePatternStorableModel<B, P, N, Q, D, T>>
        implements BackgroundPainter<PatternsLafOwner> {

    /**
     * Kept for subclasses' paintInternal; the code here uses neither field itself.
     */
    protected final ConvertersAndFormatters converters;
    protected final YAxisConverter yAxisConverter;

    BasePatternBackgroundPainter(ConvertersAndFormatters converters, YAxisConverter yAxisConverter) {
        this.converters = converters;
        this.yAxisConverter = yAxisConverter;
    }

    protected static Point2D toPoint(ChartingPoint point,
                                     YAxisConverter yAxisConverter,
                                     TimeAxisConverter timeAxisConverter,
                                     XAxisConverter xConverter) {
        double y = yAxisConverter.convertValueToCoordinate(point.getValue());
        // Math.floor, not a bare int cast, picks the bar. Visible index 12.7 becomes bar 12, and
        // -0.3 becomes bar -1, just left of the first visible bar, where a bare cast would give 0.
        int index = (int)Math.floor(timeAxisConverter.convertTimeToVisibleIndex(point.getTime()));
        // x is the center of that bar, so every time within one bar maps to the same x.
        double x = PaintUtils.calculateBarCenter(xConverter, index);

        return new Point2D.Double(x, y);
    }

    abstract void paintInternal(ChartGraphics<? extends PatternsLafOwner> g, VisibleChartData visibleChartData);

    @Override
    public void paint(ChartGraphics<? extends PatternsLafOwner> g, VisibleChartData visibleChartData) {
        paintInternal(g, visibleChartData);
    }
}
