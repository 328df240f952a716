/*
 * Draws each finite visible value as a vertical bar between the zero level and the value. Several
 * plots can share one item by taking side-by-side slots. The caller passes how many plots share an
 * item and this plot's slot. paintItem splits the item width into that many slots plus one empty
 * slot on each side. The plot in the last slot also draws a horizontal zero line across the chart
 * after its bars, and fillYDataAccumulator keeps zero inside the y-range so the baseline stays on
 * screen.
 */
package com.fenvetro.toschart.productcurve.mixin.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Graphics2D;

public class PdcHistogramPainter extends BaseDataSequencePainter<Color, PdcLookAndFeel, PdcPlotModel> {

    /**
     * Number of plots sharing each item; together with plotIndex, this plot's zero-based slot, it
     * fixes the bar's position.
     */
    private final int plotsCount;
    private final int plotIndex;

    public PdcHistogramPainter() {
        this(0, 0);
    }

    public PdcHistogramPainter(int plotsCount, int plotIndex) {
        super(SimpleColorConverter.converter());
        this.plotsCount = plotsCount;
        this.plotIndex = plotIndex;
    }

    /**
     * Uses its own Graphics copy, disposed at the end, and a color contrasting with the chart
     * background; the line runs from x of 0 to the chart width at the coordinate of value 0.
     */
    public void paintZeroLine(ChartGraphics<? extends PdcLookAndFeel> graphics, YAxisConverter yAxisConverter) {
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        g2.setColor(ColorUtils.getContrastMonochromeTextColor(
                graphics.getLookAndFeel().getBackgroundLookAndFeel().getBackgroundColor()));
        int yZero = (int) yAxisConverter.convertValueToCoordinate(0);
        g2.drawLine(0, yZero, graphics.getWidth(), yZero);
        g2.dispose();
    }

    protected void paintItem(Graphics2D g2, PdcPlotModel model, double itemWidth, double itemLeftX, int itemMinY, int itemMaxY, int colorIndex, int variantsCount) {
        // The item is divided into variantsCount + 2 equal slots, and the bar takes slot
        // colorIndex + 1, leaving the first and last slots empty. For an item 20 pixels wide with
        // 3 plots, each slot is 4 pixels, and plots 0, 1 and 2 start 4, 8 and 12 pixels from the
        // left edge. Rounding the width up turns a fractional slot such as 4.5 into 5 and keeps a
        // slot under one pixel from vanishing.
        double varItemWidth = itemWidth / (variantsCount + 2);
        g2.fillRect((int) (itemLeftX + varItemWidth * colorIndex + varItemWidth), itemMinY, (int) Math.ceil(varItemWidth), itemMaxY - itemMinY);
    }

    @Override
    public void paintBackground(ChartGraphics<? extends PdcLookAndFeel> graphics, PdcPlotModel model,
            VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter) {
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        Color defaultColor = model.getPaintingSettings().getColor();
        g2.setColor(defaultColor);
        DoubleKey valuesKey = model.getValuesKey();
        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem item = visibleItems.get(i);
            double price = item.getValue(valuesKey);
            if (Double.isNaN(price) || Double.isInfinite(price)) {
                continue;
            }

            // Both the value and zero are mapped to pixels; the min and max passed below keep the
            // bar height non-negative whichever of the two lies higher on screen.
            int y = (int) yAxisConverter.convertValueToCoordinate(price);
            int y0 = (int) yAxisConverter.convertValueToCoordinate(0);
            // The item width is the distance to the next item's coordinate, so it follows the
            // x-axis scale.
            double leftX = xAxisConverter.convertVisibleIndexToCoordinate(i);
            double rightX = xAxisConverter.convertVisibleIndexToCoordinate(i + 1);
            paintItem(g2, model, rightX - leftX, leftX, Math.min(y, y0), Math.max(y, y0), plotIndex, plotsCount);
        }
        // Only the painter in the last slot draws the zero line, so an indicator with several
        // plots gets it once, after the bars of the earlier slots.
        if (plotIndex == plotsCount - 1) {
            paintZeroLine(graphics, yAxisConverter);
        }
        g2.dispose();
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, PdcPlotModel model,
            VisibleChartData visibleData, TimeAxisConverter timeAxisConverter, PdcLookAndFeel laf) {
        // Each finite visible value is added, plus 0, so the y-range always includes the zero
        // baseline the bars start from.
        super.fillYDataAccumulator(result, model, visibleData, timeAxisConverter, laf);
        // Reads the values key of each visible item directly; NaN and infinite values are left out
        // so they cannot widen the range.
        for (int i = 0; i < visibleData.getVisibleItems().size(); i++) {
            double value = visibleData.getVisibleItems().get(i).getValue(model.getValuesKey());
            if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                result.add(new YData(value));
            }
        }
        result.add(new YData(0));
    }
}
