/*
 * Draws a plot as a connected polyline through bar centres, colouring each segment by the item's
 * own colour value or the plot's default colour, and answers hit tests and the vertical range for
 * that line. Foreground and background passes share one paint routine and differ only in the
 * stroke taken from the painting settings. NaN or infinite values break the line, and a value with
 * no drawable neighbour becomes a lone point whose radius comes from the dot radius supplier. The
 * range calculation also counts the line's height halfway toward the items just outside the
 * visible range.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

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
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.widgets.ColoredPath;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class SimpleLinePainter<C, L, S extends PlotPaintingSettings<C>, P extends PlotModel<C, S>>
        extends BaseDataSequencePainter<C, L, P> {
    /**
     * Read once per paint to size the points of isolated values; the one-argument constructor
     * supplies 0.
     */
    private final Supplier<Integer> dotRadiusSupplier;

    public SimpleLinePainter(ColorConverter<C, L> colorConverter) {
        this(colorConverter, () -> 0);
    }

    public SimpleLinePainter(ColorConverter<C, L> colorConverter, Supplier<Integer> dotRadiusSupplier) {
        super(colorConverter);
        this.dotRadiusSupplier = dotRadiusSupplier;
    }

    @Override
    public void paintForeground(ChartGraphics<? extends L> graphics, P model, VisibleChartData chartData,
                                XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                                ChartFormatter formatter, Point2D point) {
        paint(graphics, model, chartData, xAxisConverter, yAxisConverter, true);
    }

    @Override
    public void paintBackground(ChartGraphics<? extends L> graphics, P model, VisibleChartData chartData,
                                XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                                ChartFormatter formatter) {
        paint(graphics, model, chartData, xAxisConverter, yAxisConverter, false);
    }

    private void paint(ChartGraphics<? extends L> graphics, P model, VisibleChartData chartData,
                       XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, boolean foreground) {
        // Works on a copy of the graphics so the stroke and antialiasing changes stay off the
        // shared context; the copy is disposed after drawing.
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        S paintingSettings = model.getPaintingSettings();
        g2.setStroke(paintingSettings.getStroke(foreground));

        L laf = graphics.getLookAndFeel();
        Color defaultColor = colorConverter.toColor(paintingSettings.getColor(), laf);

        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();

        // Capacity size + 2 matches the loop, which visits indices -1 through size, one step past
        // each edge of the visible range, so segments running off-screen are drawn too.
        ColoredPath path = new ColoredPath(visibleItems.size() + 2, g2.getStroke(), dotRadiusSupplier.get());
        boolean canDrawPrevious = false;

        for (int i = -1; i <= chartData.getVisibleItems().size(); i++) {
            int x = (int) PaintUtils.calculateBarCenter(xAxisConverter, i);

            // nextItem is null only on the last pass: with 10 visible items, i = 9 still reads
            // index 10, and at i = 10 the test 10 < 11 gives null.
            ChartItem nextItem = visibleItems.size() < i + 1 ? null : visibleItems.get(i + 1);
            // The returned flag tells the next item whether there is a point to connect a line to.
            canDrawPrevious = paintLineSegment(yAxisConverter, visibleItems.get(i), nextItem, model, path,
                    defaultColor, laf, canDrawPrevious, x);
        }

        path.drawPath(g2);
        g2.dispose();
    }

    private boolean paintLineSegment(YAxisConverter yAxisConverter, ChartItem item, @Nullable ChartItem nextItem,
                                     P model, ColoredPath path, Color defaultColor, L laf, boolean canDrawPrevious,
                                     int x) {
        double price = item.getValue(model.getValuesKey());
        if (Double.isNaN(price) || Double.isInfinite(price)) {
            // Returning false makes the next finite item start a new run instead of joining across
            // the gap.
            return false;
        }
        int y = (int) yAxisConverter.convertValueToCoordinate(price);

        C currentColor = item.getValue(model.getColorKey());
        Color color = currentColor == null ? defaultColor : colorConverter.toColor(currentColor, laf);
        // The segment takes the colour of the item at its right end.
        if (canDrawPrevious) {
            path.lineTo(x, y, color);
        } else {
            boolean canDrawNext = nextItem != null && canDrawPrice(nextItem.getValue(model.getValuesKey()));
            if (canDrawNext) {
                path.moveTo(x, y);
            } else {
                // Neither neighbour can connect, so the value is drawn as a standalone point
                // rather than dropped.
                path.pointTo(x, y, color);
            }
        }

        return true;
    }

    private static boolean canDrawPrice(double price) {
        return !Double.isNaN(price) && !Double.isInfinite(price);
    }

    @Override
    public boolean isMouseOver(Point2D point, P model, VisibleChartData visibleData, XAxisConverter xAxisConverter,
                               YAxisConverter yAxisConverter, ChartFormatter formatter, L laf) {

        double mouseX = point.getX();
        int index = (int) xAxisConverter.convertCoordinateToVisibleIndex(mouseX);
        // Picks the two bar centres around the mouse: just left of bar 4's centre the segment
        // checked runs from bar 3 to bar 4, just right of it from bar 4 to bar 5.
        boolean isRightFromBarCenter = PaintUtils.calculateBarCenter(xAxisConverter, index) < mouseX;
        int leftIndex = isRightFromBarCenter ? index : index - 1;
        int rightIndex = isRightFromBarCenter ? index + 1 : index;
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        ChartItem item = visibleItems.get(rightIndex);
        ChartItem previousItem = visibleItems.get(leftIndex);
        double price = item.getValue(model.getValuesKey());
        double previousPrice = previousItem.getValue(model.getValuesKey());

        double leftX = PaintUtils.calculateBarCenter(xAxisConverter, leftIndex);
        double leftY = yAxisConverter.convertValueToCoordinate(previousPrice);

        double rightY = yAxisConverter.convertValueToCoordinate(price);
        double rightX = PaintUtils.calculateBarCenter(xAxisConverter, rightIndex);

        // Ends whose coordinate is not finite are dropped; with one end left the test is the
        // distance to that point, and with neither the mouse is never over the line.
        boolean hasLeft = !Double.isNaN(leftY) && !Double.isInfinite(leftY);
        boolean hasRight = !Double.isNaN(rightY) && !Double.isInfinite(rightY);

        double mouseY = point.getY();
        if (hasLeft && hasRight) {
            // 4 is the hit tolerance in pixels from the segment.
            return Line2D.ptSegDist(leftX, leftY, rightX, rightY, mouseX, mouseY) < 4;
        } else if (hasLeft) {
            return Point2D.distance(leftX, leftY, mouseX, mouseY) < 4;
        } else if (hasRight) {
            return Point2D.distance(rightX, rightY, mouseX, mouseY) < 4;
        } else {
            return false;
        }
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, P model, VisibleChartData visibleData,
                                     TimeAxisConverter timeAxisConverter, L laf) {
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;

        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        int size = visibleItems.size();
        for (int i = 0; i < size; i++) {
            double value = visibleItems.get(i).getValue(model.getValuesKey());
            if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
        }
        // The average of the first visible value and its left neighbour is the line's height
        // midway between their bar centres; first value 10 and neighbour 20 give 15, widening the
        // range to include 15. A missing neighbour makes the average NaN and it is skipped.
        double leftValue = (visibleItems.get(0).getValue(model.getValuesKey()) + visibleItems.get(-1).getValue(model.getValuesKey()))/2;
        if (!Double.isNaN(leftValue) && !Double.isInfinite(leftValue)) {
            max = Math.max(max, leftValue);
            min = Math.min(min, leftValue);
        }
        double rightValue = (visibleItems.get(size - 1).getValue(model.getValuesKey()) + visibleItems.get(size).getValue(model.getValuesKey()))/2;
        if (!Double.isNaN(rightValue) && !Double.isInfinite(rightValue)) {
            max = Math.max(max, rightValue);
            min = Math.min(min, rightValue);
        }

        // Both bounds stay infinite only when no finite value was seen, and then nothing is added.
        if (!Double.isInfinite(max) && !Double.isInfinite(min)) {
            result.add(new YData(max));
            result.add(new YData(min));
        }
    }

}
