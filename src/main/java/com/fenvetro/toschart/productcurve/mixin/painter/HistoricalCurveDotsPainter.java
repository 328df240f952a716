/*
 * Draws a filled dot of fixed size at each visible item that carries a PdcValue, in the plot's
 * color. Each dot sits at the bar center on x and at the item's value on y. All drawing goes to
 * one antialiased copy of the chart's Graphics2D, which is disposed when the loop ends.
 */
package com.fenvetro.toschart.productcurve.mixin.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paints dots on the plot only in case of historical chart
 */
public class HistoricalCurveDotsPainter extends BaseDataSequencePainter<Color, PdcLookAndFeel, PdcPlotModel> {

    /**
     * Radius in pixels; each dot is a circle twice this across.
     */
    private static final int HISTORICAL_POINT_SIZE = 4;

    public HistoricalCurveDotsPainter() {
        super(SimpleColorConverter.converter());
    }

    @Override
    public void paintBackground(ChartGraphics<? extends PdcLookAndFeel> graphics, PdcPlotModel model,
            VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter) {
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        ItemObjectKey<PdcValue> pdcValuesKey = model.getPdcValuesKey();
        DoubleKey priceKey = model.getValuesKey();

        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setColor(model.getPaintingSettings().getColor());

        for (int i = 0; i < visibleItems.size(); i++) {
            // Items without a PdcValue get no dot, even if they have a value under the values key.
            PdcValue value = visibleItems.get(i).getValue(pdcValuesKey);
            if (value == null) {
                continue;
            }
            // y is taken from the item's value under the plot's values key, and x from its index
            // in the visible list.
            double y = yAxisConverter.convertValueToCoordinate(visibleItems.get(i).getValue(priceKey));
            double x = PaintUtils.calculateBarCenter(xAxisConverter, i);

            // x and y are truncated to int before the radius is subtracted, so for x of 100.7 the
            // dot spans 96 to 104 horizontally.
            g2.fillOval((int) x - HISTORICAL_POINT_SIZE, (int) y - HISTORICAL_POINT_SIZE, 2 * HISTORICAL_POINT_SIZE, 2 * HISTORICAL_POINT_SIZE);
        }

        g2.dispose();
    }
}
