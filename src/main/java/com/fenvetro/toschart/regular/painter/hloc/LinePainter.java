/*
 * Draws the close prices of the visible items as one line built in a ColoredPath, with each
 * segment coloured by the subclass through defineSegmentColor. paintBackground and paintForeground
 * share paint, which differs only in using HIGHLIGHT_STROKE for the foreground. The loop runs from
 * one item before the visible range to one after it so the line reaches both edges. A flag carried
 * through the loop records whether the previous point was drawn; a NaN or infinite close breaks
 * the line, and an isolated drawable point becomes a dot. isMouseOver measures the pointer's
 * distance to the segment between the two bar centres around it.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.model.hloc.HlocModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.widgets.ColoredPath;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public abstract class LinePainter<C, L, M extends HlocModel> extends HlocPainter<C, L, M> {

    /**
     * Maps laf to the dot radius given to ColoredPath; the single-argument constructor supplies 0
     * for every laf.
     */
    private final Function<L, Integer> dotRadiusProvider;

    protected LinePainter(ColorConverter<C, L> colorConverter) {
        this(colorConverter, laf -> 0);
    }

    /**
     * @param dotRadiusProvider - a function that produces the radius of the dot passed to the path (0 means no dot)
     */
    protected LinePainter(ColorConverter<C, L> colorConverter, Function<L, Integer> dotRadiusProvider) {
        super(colorConverter);
        this.dotRadiusProvider = dotRadiusProvider;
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

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, M hlocModel, VisibleChartData visibleData, TimeAxisConverter timeAxisConverter, L laf) {
        // Only closes feed the y-range because only closes are drawn, unlike the high/low range in
        // HlocPainter.
        fillAccumulatorByKey(result, hlocModel.getCloseKey(), visibleData);
    }

    private void paint(ChartGraphics<? extends L> graphics, M model, VisibleChartData chartData, XAxisConverter xAxisConverter,
                       YAxisConverter yAxisConverter, boolean foreground) {
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        // With no visible items nothing is drawn and no graphics copy is made.
        if (visibleItems.size() <= 0)
            return;

        Graphics2D g2 = (Graphics2D)graphics.getGraphics().create();
        modifyGraphics(g2);
        // The stroke must be set before the ColoredPath is built, because the path is given
        // g2.getStroke().
        if (foreground)
            g2.setStroke(HIGHLIGHT_STROKE);

        L laf = graphics.getLookAndFeel();
        ColoredPath path = new ColoredPath(g2.getStroke(), dotRadiusProvider.apply(laf));
        // Starts false so the first drawable point begins a new subpath instead of joining to
        // something earlier.
        boolean canDrawPrevious = false;

        ChartItem previousItem = null;

        // i runs from -1 to size inclusive, which is size + 2 passes; with 3 visible items that is
        // i = -1, 0, 1, 2, 3.
        for (int i = -1; i <= visibleItems.size(); i++) {
            ChartItem item = visibleItems.get(i);
            int nextIndex = i + 1;
            // nextItem is null only after the item beyond the right edge, so the look-ahead
            // covers every item the loop draws.
            ChartItem nextItem = visibleItems.size() < nextIndex ? null : visibleItems.get(nextIndex);
            // Bar centre x for slot i, including the off-screen slots -1 and size.
            int barCenter = (int)PaintUtils.calculateBarCenter(xAxisConverter, i);

            // The return value feeds the next pass. True means the next drawable point joins with
            // lineTo; false, after a NaN or infinite close, breaks the line.
            canDrawPrevious = paintLineSegment(yAxisConverter, model, chartData, item, previousItem, nextItem, path, canDrawPrevious, barCenter, laf);

            previousItem = item;
        }

        // The whole path is drawn once, after every point has been added.
        path.drawPath(g2);

        g2.dispose();
    }

    /**
     * Paints line from previous point to current
     *
     * @param item current
     * @param previous preceding current
     * @param next    following current
     * @param path    - a data structure to remember a path in serial form
     * @param canDrawPrevious - indicates possibility to connect two close points by a line
     * @return whether the current point could be drawn
     */
    private boolean paintLineSegment(YAxisConverter yAxisConverter, M hlocModel, VisibleChartData chartData,
                                  ChartItem item, @Nullable ChartItem previous, @Nullable ChartItem next, ColoredPath path,
                                  boolean canDrawPrevious, int x, L laf) {
        DoubleKey closeKey = hlocModel.getCloseKey();
        double price = item.getValue(closeKey);
        if (!canDrawPrice(price))
            return false;

        int y = (int)yAxisConverter.convertValueToCoordinate(price);
        // If the previous point was drawn, a segment is added to this point and coloured from the
        // pair. Otherwise this point starts a run, or becomes a dot coloured against itself when
        // the next close is also undrawable. Example with closes NaN, 10, NaN, 11, 12: 10 is a
        // dot, 11 is a moveTo, and 12 is a lineTo.
        if (canDrawPrevious) {
            Color color = defineSegmentColor(chartData, item, previous, hlocModel, laf);
            path.lineTo(x, y, color);
        } else {
            boolean canDrawNext = next != null && canDrawPrice(next.getValue(closeKey));
            if (canDrawNext) // part of line, lineTo on next item;
                path.moveTo(x, y);
            else { // we must draw a point
                Color color = defineSegmentColor(chartData, item, item, hlocModel, laf);
                path.pointTo(x, y, color);
            }
        }
        return true;
    }

    /**
     * NaN and ±infinity cannot be mapped to a y coordinate.
     */
    private static boolean canDrawPrice(double price) {
        return !Double.isNaN(price) && !Double.isInfinite(price);
    }

    /**
     * @return color for line item from previous to current
     */
    protected abstract Color defineSegmentColor(VisibleChartData chartData, ChartItem current, ChartItem previous, M hlocModel, L laf);

    @Override
    public boolean isMouseOver(Point2D point, M model, VisibleChartData visibleData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                               ChartFormatter formatter, L laf) {
        double mouseX = point.getX();
        int index = (int)xAxisConverter.convertCoordinateToVisibleIndex(mouseX);

        // A pointer right of its slot's centre is tested against the segment to the next slot,
        // otherwise against the segment from the previous slot. Example: centre 50 and mouseX 53
        // use index and index + 1.
        double barCenter = PaintUtils.calculateBarCenter(xAxisConverter, index);
        boolean isRightFromBarCenter = barCenter < mouseX;
        int leftIndex = isRightFromBarCenter ? index : index - 1;
        int rightIndex = isRightFromBarCenter ? index + 1 : index;

        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        ChartItem item = visibleItems.get(rightIndex);
        ChartItem previousItem = visibleItems.get(leftIndex);

        double price = item.getValue(model.getCloseKey());
        double previousPrice = previousItem.getValue(model.getCloseKey());
        // A NaN close at either end means there is no segment to hit.
        if (Double.isNaN(price) || Double.isNaN(previousPrice))
            return false;

        int leftX = (int)PaintUtils.calculateBarCenter(xAxisConverter, leftIndex);
        int leftY = (int)yAxisConverter.convertValueToCoordinate(previousPrice);
        int rightY = (int)yAxisConverter.convertValueToCoordinate(price);
        int rightX = (int)PaintUtils.calculateBarCenter(xAxisConverter, rightIndex);

        // Hover means less than 4 pixels from the segment; ptSegDist measures to the nearest
        // endpoint when the pointer lies beyond the segment's ends.
        double distanceToSegment = Line2D.ptSegDist(leftX, leftY, rightX, rightY, mouseX, point.getY());
        return distanceToSegment < 4;
    }
}
