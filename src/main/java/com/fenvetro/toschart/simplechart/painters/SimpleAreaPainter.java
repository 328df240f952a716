/*
 * Fills the area under a data series with a half-transparent copy of the plot color, optionally
 * fading downward through a vertical gradient. paintBackground walks the visible items and builds
 * one polygon for each unbroken run of finite values, closing each run down to the bottom of the
 * graphics area, then fills all of them on a private copy of the graphics. fillYDataAccumulator
 * reports the same values key, so the vertical range follows the filled series.
 */
package com.fenvetro.toschart.simplechart.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

/**
 * Painter that paints area under the line graphic
 *
 * @param <C> color representation
 * @param <L> look and feel
 * @param <S> Painting Settings that includes plot color
 * @param <P> Plot model of painting data
 */
public class SimpleAreaPainter<C, L, S extends PlotPaintingSettings<C>, P extends PlotModel<C, S>> extends BaseDataSequencePainter<C, L, P> {

    /**
     * Alpha of the fill, and of the top color when the gradient is on.
     */
    private static final double ALPHA = .5;
    /**
     * Alpha of the bottom color, used only in gradient mode.
     */
    private static final double GRADIENT_BOTTOM_ALPHA = .1;
    private final boolean withGradient;

    /**
     * Defaults to a flat fill without gradient.
     */
    public SimpleAreaPainter(ColorConverter<C, L> colorConverter) {
        this(colorConverter, false);
    }

    public SimpleAreaPainter(ColorConverter<C, L> colorConverter, boolean withGradient) {
        super(colorConverter);
        this.withGradient = withGradient;
    }

    @Override
    public void paintBackground(ChartGraphics<? extends L> graphics, P model, VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter) {
        S settings = model.getPaintingSettings();
        L laf = graphics.getLookAndFeel();
        Color color = colorConverter.toColor(settings.getColor(), laf);
        Color topTransparentColor  = ColorUtils.createTransparentColor(color, ALPHA);
        Color bottomTransparentColor = ColorUtils.createTransparentColor(color, GRADIENT_BOTTOM_ALPHA);
        // Works on a copy so the paint and antialiasing settings do not leak into the caller's
        // graphics; the copy is disposed after filling.
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        if (withGradient) {
            // The gradient spans from y 0 to the full graphics height, so the fade depends on
            // screen position, not on where the series lies.
            g2.setPaint(new GradientPaint(0, 0, topTransparentColor, 0, graphics.getHeight(), bottomTransparentColor));
        } else {
            g2.setColor(topTransparentColor);
        }
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        List<Polygon> polygons = new ArrayList<>();
        Polygon polygon = null;
        // The index runs from -1 through size, one slot beyond each end of the visible list, so
        // the fill reaches past both edges of the visible range.
        for (int i = -1; i <= visibleItems.size(); i++) {
            int x = (int) PaintUtils.calculateBarCenter(xAxisConverter, i);
            double price = visibleItems.get(i).getValue(model.getValuesKey());
            // A NaN or infinite value ends the current run; for example values 5, 7, NaN, 4 give
            // two polygons, one over the first two items and one over the last.
            if (Double.isNaN(price) || Double.isInfinite(price)) {
                if (polygon != null) {
                    // Closes the run by dropping from its rightmost x straight down to the bottom
                    // edge.
                    polygon.addPoint((int) polygon.getBounds().getMaxX(), graphics.getHeight());
                    polygons.add(polygon);
                    polygon = null;
                }
                continue;
            }
            int y = (int) yAxisConverter.convertValueToCoordinate(price);
            if (polygon == null) {
                polygon = new Polygon();
                // A new run starts at the bottom edge under its first point, so the left side of
                // the area is vertical.
                polygon.addPoint(x, graphics.getHeight());
            }
            polygon.addPoint(x, y);
        }
        // Closes a run still open after the last item.
        if (polygon != null) {
            polygon.addPoint((int) polygon.getBounds().getMaxX(), graphics.getHeight());
            polygons.add(polygon);
        }
        polygons.forEach(g2::fill);
        g2.dispose();

    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, P model, VisibleChartData visibleData, TimeAxisConverter timeAxisConverter, L laf) {
        fillAccumulatorByKey(result, model.getValuesKey(), visibleData);
    }
}
