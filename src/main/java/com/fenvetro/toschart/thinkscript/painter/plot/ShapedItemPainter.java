/*
 * Serves as the base for painters that mark each plot value with one filled shape; subclasses
 * supply only getShape, and painting, mouse hit testing and vertical range reporting all call it.
 * The shape size grows with the plot's line weight and is one pixel larger on the foreground pass.
 * Range reporting probes a shape placed at y 0 to learn how far markers reach above and below a
 * value, so the y axis leaves room for them.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;

abstract class ShapedItemPainter extends ItemPlotPainter {
    /**
     * Base marker size in pixels before line weight and the foreground extra are added; the
     * no-argument constructor sets 3.
     */
    protected final int basicSize;

    protected ShapedItemPainter() {
        this.basicSize = 3;
    }

    protected ShapedItemPainter(int basicSize) {
        this.basicSize = basicSize;
    }

    @Override
    protected void paintItem(Graphics2D g2, PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot,
                             ItemXBounds next, int y, boolean foreground) {
        int lineWeight = plot.getPaintingSettings().getLineWeight();

        Shape shape = getShape(next, y, foreground, lineWeight, plot);
        g2.fill(shape);
    }

    @Override
    protected boolean isMouseOver(PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot,
                                  ItemXBounds xBounds, int y, Point2D point) {
        int lineWeight = plot.getPaintingSettings().getLineWeight();
        int mouseDetectionOffset = 3;
        // The hit shape uses the background size with line weight plus 3, so it is larger than the
        // drawn marker: basic size 3 and weight 2 give a hit shape of 8 against a foreground
        // marker of 6.
        Shape shape = getShape(xBounds, y, false, lineWeight + mouseDetectionOffset, plot);
        return shape.contains(point);
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, ThinkscriptPlotModel model, VisibleChartData visibleData,
                                     TimeAxisConverter timeAxisConverter, ToschartThinkScriptLafOwner laf) {
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        DoubleKey valuesKey = model.getValuesKey();
        int lineWeight = model.getPaintingSettings().getLineWeight();
        int y = 0;
        // Only the vertical extent of this probe is used; for a PointPainter with basic size 3 and
        // weight 1, the foreground circle is 5 pixels tall starting at -2, giving a top offset of
        // 2 and a bottom offset of 3.
        Rectangle rectangle = getShape(new ItemXBounds(0, 10), y, true, lineWeight, model).getBounds();
        int bottomOffset = rectangle.y + rectangle.height - y;
        int topOffset = y - rectangle.y;

        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem item = visibleItems.get(i);
            double price = getPriceAtIndex(item, valuesKey);
            if (!Double.isNaN(price) && !Double.isInfinite(price)) {
                max = Math.max(max, price);
                min = Math.min(min, price);
            }
        }
        // Max stays below min only when no visible value was finite, and then nothing is added.
        if (max < min) {
            return;
        }

        YData maxData = new YData(max);
        // The top offset goes on the highest value and the bottom offset on the lowest, since
        // those markers are the ones that reach the chart's edges.
        if (topOffset > 0) {
            maxData.addTopOffset(topOffset);
        }
        result.add(maxData);

        YData minData = new YData(min);
        if (bottomOffset > 0) {
            minData.addBottomOffset(bottomOffset);
        }
        result.add(minData);
    }

    protected abstract Shape getShape(ItemXBounds xBounds, int y, boolean foreground, int lineWeight,
                                      PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot);

    /**
     * Basic size 5 with line weight 2 gives 8 in the foreground and 7 in the background.
     */
    protected int countSize(boolean foreground, int lineWeight) {
        return basicSize + lineWeight + (foreground ? 1 : 0);
    }
}
