package com.fenvetro.toschart.likefolio.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.likefolio.api.LikefolioKey;
import com.fenvetro.toschart.likefolio.api.StatsItem;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.likefolio.model.LikefolioPlotSettings;
import com.fenvetro.toschart.likefolio.model.LikefolioSettingsAccessor;
import com.fenvetro.util.Pair;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Static helpers shared by the background and foreground painters. Every entry point returns early
 * when the sentiment plot settings are not visible.
 */
class LikefolioSentimentPainter {
    /**
     * Radius in pixels, used both to paint the current point and for its hover test, so changing
     * it also resizes the hover area.
     */
    private static final int CURRENT_POINT_RADIUS = 6;

    private LikefolioSentimentPainter() {}

    public static void paintBackground(ChartGraphics<? extends LikefolioLafOwner> chartGraphics,
            VisibleChartData visibleData, XAxisConverter xConverter, YAxisConverter yConverter, LikefolioModel model) {
        LikefolioPlotSettings plotSettings = model.getPaintingSettings().getSentimentPlotSettings();
        if (!plotSettings.isVisible())
            return;

        // Works on a copy, so antialiasing and colour changes never reach the shared graphics. The
        // copy is disposed at the end.
        Graphics2D g = (Graphics2D)chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g);
        LikefolioLafOwner lafOwner = chartGraphics.getLookAndFeel();
        Color sentimentColor = LikefolioSettingsAccessor.getSentimentColor(model, lafOwner);

        // Used to paint segments between visible data points
        StatsItem prevItem = null;

        // Traverse all visible data (also painting previous and next items of viewport in order to have
        // smooth transitions from the very first point and up to the very last one, even when we pass through
        // empty space - in case of non-regular stats source
        for (int i = -1; i <= visibleData.size(); i++) {
            StatsItem statisticItem = extractStatsItem(visibleData, i);
            boolean separatedItem = LikefolioPainter.isSeparatedItem(visibleData, i);
            // A bar without stats stores null as prevItem, so the following non-separated item
            // only becomes a start point. Separated items draw even without a predecessor.
            if (statisticItem == null || prevItem == null && !separatedItem) {
                prevItem = statisticItem;
                continue;
            }

            Pair<Point, Point> segment = (separatedItem) ?
                    // In case of the separated item segment representation is also "separated" (horizontal line)
                    calculateSeparatedSegment(statisticItem, i, xConverter, yConverter) :
                    // In all other cases the line is straight
                    calculateSegment(prevItem, statisticItem, i, xConverter, yConverter);
            paintSegment(segment, g, sentimentColor);

            prevItem = statisticItem;
        }
        g.dispose();
    }

    public static void paintForeground(ChartGraphics<? extends LikefolioLafOwner> chartGraphics,
               VisibleChartData visibleData, CrosshairPoint crosshairPoint,
               XAxisConverter xConverter, YAxisConverter yConverter, LikefolioModel model) {
        LikefolioPlotSettings plotSettings = model.getPaintingSettings().getSentimentPlotSettings();
        if (!plotSettings.isVisible())
            return;

        // We shouldn't paint anything in this case
        if (crosshairPoint.getLocation() == CrosshairPoint.Location.OUT)
            return;

        // Make sure there is actual item under the mouse
        int index = (int)xConverter.convertCoordinateToVisibleIndex(crosshairPoint.getX());
        StatsItem statisticItem = extractStatsItem(visibleData, index);
        if (statisticItem == null)
            return;

        double percent = statisticItem.getSentiment();

        Graphics2D g = (Graphics2D)chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g);
        LikefolioLafOwner lafOwner = chartGraphics.getLookAndFeel();
        Color sentimentColor = LikefolioSettingsAccessor.getSentimentColor(model, lafOwner);

        // Same x and y as isMouseOverPoint computes, so the hover area matches the painted point.
        int x = (int)PaintUtils.calculateBarCenter(xConverter, index);
        int y = (int)yConverter.convertValueToCoordinate(percent);
        LikefolioPainter.paintPoint(g, x, y, CURRENT_POINT_RADIUS, sentimentColor);

        g.dispose();
    }

    public static boolean isMouseOver(CrosshairPoint crosshairPoint, VisibleChartData visibleData,
                                      XAxisConverter xConverter, YAxisConverter yConverter,
                                      LikefolioModel model) {
        LikefolioPlotSettings plotSettings = model.getPaintingSettings().getSentimentPlotSettings();
        if (!plotSettings.isVisible())
            return false;

        if (crosshairPoint.getLocation() == CrosshairPoint.Location.OUT)
            return false;

        Point2D mousePoint = crosshairPoint.toPoint();

        // The segment test runs first; the point test only runs when no segment is near.
        return isMouseOverSegment(mousePoint, visibleData, xConverter, yConverter) ||
                isMouseOverPoint(mousePoint, visibleData, xConverter, yConverter);
    }

    private static boolean isMouseOverSegment(Point2D mousePoint, VisibleChartData visibleData,
                                              XAxisConverter xConverter, YAxisConverter yConverter) {
        double mouseX = mousePoint.getX();
        int barIndex = (int)xConverter.convertCoordinateToVisibleIndex(mouseX);

        StatsItem item = extractStatsItem(visibleData, barIndex);
        if (item == null)
            return false;

        // Make sure the bar with such index is separated
        if (LikefolioPainter.isSeparatedItem(visibleData, barIndex)) {
            Pair<Point, Point> segment = calculateSeparatedSegment(item, barIndex, xConverter, yConverter);
            return isMouseOverSegment(mousePoint, segment);
        }
        // This bar is not separated, so we shall continue
        else {
            double barCenter = PaintUtils.calculateBarCenter(xConverter, barIndex);
            // Mouse right of the bar centre means the segment to the next bar, otherwise the one
            // to the previous bar. For example, barIndex 5 left of centre gives left 4, right 5.
            boolean isRightFromBarCenter = barCenter < mouseX;

            // Calculate indices of left and right stats item around the mouse position
            int leftIndex = isRightFromBarCenter ? barIndex : barIndex - 1;
            int rightIndex = leftIndex + 1;

            StatsItem leftItem = extractStatsItem(visibleData, leftIndex);
            StatsItem rightItem = extractStatsItem(visibleData, rightIndex);
            // In case of some of the items is null - there is no segment at all
            if (leftItem == null || rightItem == null)
                return false;

            // We have actual pair of points, serving as a segment - so lets check the distance between it
            // and the mouse
            Pair<Point, Point> segment = calculateSegment(leftItem, rightItem, rightIndex, xConverter, yConverter);
            return isMouseOverSegment(mousePoint, segment);
        }
    }

    private static boolean isMouseOverPoint(Point2D mousePoint, VisibleChartData visibleData,
                                            XAxisConverter xConverter, YAxisConverter yConverter) {
        int barIndex = (int)xConverter.convertCoordinateToVisibleIndex(mousePoint.getX());
        StatsItem item = extractStatsItem(visibleData, barIndex);
        if (item == null)
            return false;

        double percent = item.getSentiment();
        int x = (int)PaintUtils.calculateBarCenter(xConverter, barIndex);
        int y = (int)yConverter.convertValueToCoordinate(percent);
        return LikefolioPainter.isMouseOverPoint(x, y, CURRENT_POINT_RADIUS, mousePoint);
    }

    /**
     * @return horizontal segment at the level of sentiment percentage at SEPARATED item
     */
    private static Pair<Point, Point> calculateSeparatedSegment(StatsItem item, int index,
                                      XAxisConverter xConverter, YAxisConverter yConverter) {
        double sentiment = item.getSentiment();
        // The segment spans the whole bar, from its left edge to the next bar's left edge.
        int startX = (int)xConverter.convertVisibleIndexToCoordinate(index);
        int endX = (int)xConverter.convertVisibleIndexToCoordinate(index + 1);
        int yCoord = (int)yConverter.convertValueToCoordinate(sentiment);
        Point first = new Point(startX, yCoord);
        Point second = new Point(endX, yCoord);
        return new Pair<>(first, second);
    }

    private static boolean isMouseOverSegment(Point2D mousePoint, Pair<Point, Point> segment) {
        if (segment == null)
            return false;
        Point start = segment.getFirst();
        Point end = segment.getSecond();

        // Check the minimal distance of the mouse to the segment
        // The mouse counts as over the segment within 4 pixels of it
        double mouseX = mousePoint.getX();
        double mouseY = mousePoint.getY();
        double distanceToSegment = Line2D.ptSegDist(start.x, start.y, end.x, end.y, mouseX, mouseY);
        // ptSegDist measures to the nearest point of the finite segment, not the infinite line.
        // The check is strict, so exactly 4 pixels is not over.
        return distanceToSegment < 4;
    }

    /**
     *  Calculates pair of points, representing straight segment between middle of the gap that is located in
     *  the left side of the item and "identifies" it (x) and sentiment percentage value of the item (y)
     *    |------|------|------|------|
     *             (•)
     *           / |
     *   (•)  .    |
     *         '   |
     *          \  |
     *          (•)|
     *   ^ segment ^
     */
    private static Pair<Point, Point> calculateSegment(StatsItem leftStats, StatsItem rightStats, int index,
                                                       XAxisConverter xConverter, YAxisConverter yConverter) {
        double leftSentiment = leftStats.getSentiment();
        double rightSentiment = rightStats.getSentiment();

        // If bar index spans [index, index+1), as calculateSeparatedSegment assumes, then
        // index-0.5 and index+0.5 are the centres of the previous bar and this bar.
        int startX = (int)xConverter.convertVisibleIndexToCoordinate(index - 0.5);
        int startY = (int)yConverter.convertValueToCoordinate(leftSentiment);
        int endX = (int)xConverter.convertVisibleIndexToCoordinate(index + 0.5);
        int endY = (int)yConverter.convertValueToCoordinate(rightSentiment);

        Point start = new Point(startX, startY);
        Point end = new Point(endX, endY);
        return new Pair<Point, Point>(start, end);
    }

    private static void paintSegment(Pair<Point, Point> segment, Graphics2D g, Color color) {
        // A null segment is ignored, matching the null check in the hover test.
        if (segment == null)
            return;

        Point start = segment.getFirst();
        Point end = segment.getSecond();
        g.setColor(color);
        g.drawLine(start.x, start.y, end.x, end.y);
    }

    /**
     * A null result, meaning no stats under STATS_KEY, is how all callers detect a gap.
     */
    private static StatsItem extractStatsItem(VisibleChartData visibleData, int index) {
        return visibleData.getVisibleItems().get(index).getValue(LikefolioKey.STATS_KEY);
    }
}
