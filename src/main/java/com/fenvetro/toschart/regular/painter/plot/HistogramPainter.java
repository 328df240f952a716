/*
 * Draws each visible item's value as a vertical bar that runs from the y coordinate of zero to the
 * y coordinate of the value, and tests whether the mouse lies inside such a bar. Both paint entry
 * points share one private loop. The loop copies the graphics, sets a translucent composite, and
 * fills one rectangle for every item whose value is finite. The two passes differ only in alpha
 * and in one extra pixel of bar height. Each bar takes its item's own color when one is set and
 * otherwise the settings color. Subclasses can reshape bars and hit testing by overriding
 * paintItem and the protected isMouseOver.
 */
package com.fenvetro.toschart.regular.painter.plot;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class HistogramPainter<C, L extends PaletteLafOwner, M extends PlotModel<C, ? extends PlotPaintingSettings<C>>>
    extends BaseDataSequencePainter<C, L, M> {

    /**
     * Lower bound on a bar's width in pixels, so an item whose x bounds have zero width still
     * leaves a one-pixel bar.
     */
    protected static final int MIN_BAR_WIDTH = 1;

    public HistogramPainter(ColorConverter<C,L> colorConverter) {
        super(colorConverter);
    }

    @Override
    public void paintForeground(ChartGraphics<? extends L> graphics, M model, VisibleChartData chartData, XAxisConverter xAxisConverter,
        YAxisConverter yAxisConverter, ChartFormatter formatter, Point2D point) {
        paint(graphics, model, chartData, xAxisConverter, yAxisConverter, true);
    }

    @Override
    public void paintBackground(ChartGraphics<? extends L> graphics, M model, VisibleChartData chartData, XAxisConverter xAxisConverter,
        YAxisConverter yAxisConverter, ChartFormatter formatter) {
        paint(graphics, model, chartData, xAxisConverter, yAxisConverter, false);
    }

    private void paint(ChartGraphics<? extends L> graphics, M model, VisibleChartData chartData, XAxisConverter xAxisConverter,
        YAxisConverter yAxisConverter, boolean foreground) {
        // Painting happens on a copy, so the composite and colors set below do not carry over to
        // whatever paints next on the shared graphics; the copy is disposed after the loop.
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        initGraphics(g2, foreground);

        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        L laf = graphics.getLookAndFeel();
        PlotPaintingSettings<C> paintingSettings = model.getPaintingSettings();
        Color defaultColor = colorConverter.toColor(paintingSettings.getColor(), laf);

        DoubleKey valuesKey = model.getValuesKey();
        ItemObjectKey<C> colorKey = model.getColorKey();

        ItemXBounds prevBounds = null;
        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem item = visibleItems.get(i);
            double price = item.getValue(valuesKey);
            // A NaN or infinite value leaves a gap, but the loop index still advances, so the next
            // bar keeps its own x slot.
            if (Double.isNaN(price) || Double.isInfinite(price)) {
                continue;
            }

            C currentColor = item.getValue(colorKey);
            // A null per-item color means the item has no color of its own and falls back to the
            // plot's settings color.
            Color color = currentColor == null ? defaultColor : colorConverter.toColor(currentColor, laf);

            g2.setColor(color);

            int y = (int)yAxisConverter.convertValueToCoordinate(price);
            // The zero line is converted for every item; positive values draw on one side of it
            // and negative values on the other.
            int y0 = (int)yAxisConverter.convertValueToCoordinate(0);
            ItemXBounds bounds = PaintUtils.calculateItemXBounds(xAxisConverter, i);
            // Bars must be laid out left to right without overlapping the previous bar.
            assert prevBounds == null || prevBounds.getTo() <= bounds.getFrom();
            paintItem(g2, model, bounds, y, y0, foreground);
            prevBounds = bounds;
        }

        g2.dispose();
    }

    protected void initGraphics(Graphics2D g2, boolean foreground) {
        GraphicsUtils.enableAntialiasing(g2);
        // The foreground pass is much fainter (0.2) than the background pass (0.7).
        float alpha = foreground ? 0.2f : 0.7f;
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
    }

    protected void paintItem(Graphics2D g2, M plot, ItemXBounds next, int y, int y0, boolean foreground) {
        // Example: with y0 = 100 and y = 60 the bar spans rows 60 to 99 with height 40; a negative
        // value at y = 130 gives top 100 and height 30. The foreground pass adds one pixel so the
        // rectangle also covers the far end row.
        int height = Math.abs(y0 - y);
        if (foreground)
            height++;
        g2.fillRect(next.getFrom(), Math.min(y, y0), Math.max(next.getWidth(), MIN_BAR_WIDTH), height);
    }

    @Override
    public boolean isMouseOver(Point2D point, M model, VisibleChartData visibleData, XAxisConverter xAxisConverter,
        YAxisConverter yAxisConverter, ChartFormatter formatter, L laf) {
        // The x coordinate alone picks the item, so the bar test below only has to check y.
        int index = (int)xAxisConverter.convertCoordinateToVisibleIndex(point.getX());
        ChartItem item = visibleData.getVisibleItems().get(index);
        double value = item.getValue(model.getValuesKey());
        if (Double.isNaN(value) || Double.isInfinite(value))
            return false;

        ItemXBounds xBounds = PaintUtils.calculateItemXBounds(xAxisConverter, index);
        int y = (int)yAxisConverter.convertValueToCoordinate(value);
        int y0 = (int)yAxisConverter.convertValueToCoordinate(0);

        return isMouseOver(model, xBounds, y, y0, point);
    }

    protected boolean isMouseOver(M model, ItemXBounds xBounds, int y, int y0, Point2D point) {
        // The comparisons are strict, so the edge rows do not count as a hit, and a bar of zero
        // height (value 0) never reports a hit.
        return point.getY() < Math.max(y0, y) && point.getY() > Math.min(y0, y);
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, M model, VisibleChartData visibleData, TimeAxisConverter timeAxisConverter, L laf)
    {
        // The y range is fed from the same values key that the bars are drawn from.
        fillAccumulatorByKey(result, model.getValuesKey(), visibleData);
    }
}
