/*
 * Collects screen points, in index order, for the items that carry a PdcValue and a finite value,
 * from the neighbor before the visible range through the neighbor after it. Each approximator of
 * the plot model turns that same point list into a path. The path is drawn in a darker shade of
 * the plot color, with a dashed stroke chosen by the approximation type. Reaching one item past
 * each edge lets the curves run on to the borders of the visible area instead of stopping at the
 * first and last visible points.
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
import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.facade.productcurve.Approximator;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paints the approximation curves of the plot's points, one dashed curve per approximator of the model.
 */
public class PdcApproximationPainter extends BaseDataSequencePainter<Color, PdcLookAndFeel, PdcPlotModel> {

    /**
     * Dash pattern of 10 on, 4 off, 5 on, 4 off, used only for the BEZIER type.
     */
    private static final BasicStroke BEZIER_STYLE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL, 10.0f, new float[]{10.0f, 4.0f, 5.0f, 4.0f}, 0.0f);
    /**
     * Plain dash of 20 on and 10 off, used for every other approximation type.
     */
    private static final BasicStroke POLY_STYLE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL, 10.0f, new float[]{20.0f, 10.0f}, 0.0f);

    public PdcApproximationPainter() {
        super(SimpleColorConverter.converter());
    }

    @Override
    public void paintBackground(ChartGraphics<? extends PdcLookAndFeel> graphics, PdcPlotModel model,
            VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter) {
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        int size = visibleItems.size();
        // The capacity covers the visible items; the two edge neighbors can add up to two more
        // points.
        List<Point2D> points = new ArrayList<>(size);
        DoubleKey valuesKey = model.getValuesKey();
        ItemObjectKey<PdcValue> pdcValuesKey = model.getPdcValuesKey();
        // starts with the item just before the visible range
        for (int i = -1; i < size; i++) {
            ChartItem chartItem = visibleItems.get(i);
            // A skipped item leaves no point, so each approximation runs straight from the
            // previous valid point to the next one.
            if (chartItem.getValue(pdcValuesKey) == null) {
                continue;
            }
            double price = chartItem.getValue(valuesKey);
            if (Double.isNaN(price) || Double.isInfinite(price)) {
                continue;
            }
            // For i of -1 this is a center one bar left of the first visible bar.
            double x = PaintUtils.calculateBarCenter(xAxisConverter, i);
            double y = yAxisConverter.convertValueToCoordinate(price);
            points.add(new Point2D.Double(x, y));
        }
        // the item just after the visible range
        double price = visibleItems.get(size).getValue(valuesKey);
        // The trailing neighbor is added only if it has a PdcValue and its price is finite.
        if (visibleItems.get(size).getValue(pdcValuesKey) != null
                && !Double.isNaN(price) && !Double.isInfinite(price)) {
            // With index size this is the center one bar right of the last visible bar.
            double x = PaintUtils.calculateBarCenter(xAxisConverter, size);
            double y = yAxisConverter.convertValueToCoordinate(price);
            points.add(new Point2D.Double(x, y));
        }

        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        // All curves share this color and differ only in stroke.
        g2.setColor(model.getPaintingSettings().getColor().darker());
        for (Map.Entry<ApproximationType, Approximator> entry : model.getApproximators().entrySet()) {
            // Every approximator receives the same list, which may be empty or hold one point; a
            // null path means nothing is drawn for that type.
            Path2D path = entry.getValue().approximate(points);
            if (path == null) {
                continue;
            }
            g2.setStroke(entry.getKey() == ApproximationType.BEZIER ? BEZIER_STYLE : POLY_STYLE);
            g2.draw(path);
        }
        g2.dispose();
    }
}
