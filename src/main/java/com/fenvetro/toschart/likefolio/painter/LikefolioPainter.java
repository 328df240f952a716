/*
 * Draws the sentiment counts as a stacked area chart. For each bar, negative is stacked up from
 * zero, positive above it and neutral on top, and each series counts only while its plot settings
 * are visible. paintBackground fills three translucent bands between consecutive bar centres,
 * paintForeground marks the three stack tops of the bar under the crosshair, and isMouseOver
 * hit-tests the same shapes. All geometry comes from createDataPoint, so painting and hit testing
 * agree. A bar whose neighbours both lack data is drawn as a block across its full width instead
 * of a sloped segment.
 */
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
import com.fenvetro.toschart.likefolio.model.LikefolioPaintingSettings;
import com.fenvetro.toschart.likefolio.model.LikefolioSettingsAccessor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

class LikefolioPainter {

    /**
     * createOval uses this as the marker's width and height and shifts the marker by half of it (3
     * px) to centre it.
     */
    private static final int POINT_RADIUS = 6;

    private LikefolioPainter() {
    }

    public static void paintBackground(ChartGraphics<? extends LikefolioLafOwner> chartGraphics,
                                       VisibleChartData visibleData, XAxisConverter xConverter, YAxisConverter yConverter,
                                       LikefolioModel model) {
        LikefolioPaintingSettings ps = model.getPaintingSettings();
        LikefolioLafOwner lafOwner = chartGraphics.getLookAndFeel();
        // Draws on a copy of the graphics, so the antialiasing and colors set here do not carry
        // over to other painters; the copy is disposed at the end.
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g);
        // Each band color gets this opacity as its alpha; for example, 0.4 gives 102 out of 255.
        float opacity = lafOwner.getLikefolioLaf().getAreaOpacity();
        Color neutralColor = calculateAlphaColor(
            LikefolioSettingsAccessor.getNeutralColor(model, lafOwner), opacity);
        Color positiveColor = calculateAlphaColor(
            LikefolioSettingsAccessor.getPositiveColor(model, lafOwner), opacity);
        Color negativeColor = calculateAlphaColor(
            LikefolioSettingsAccessor.getNegativeColor(model, lafOwner), opacity);
        // Screen y of the value zero, which forms the lower edge of the negative band.
        int zeroValY = (int) yConverter.convertValueToCoordinate(0);

        // prevPoint is the right edge of the last drawn segment. Null means the run of data was
        // broken, so the next bar only starts a new run.
        StackedAreaPoint prevPoint = null;
        // Indices -1 and size reach one bar past each visible edge, so segments connect to
        // off-screen neighbours instead of stopping at the border.
        for (int i = -1; i <= visibleData.size(); ++i) {
            StatsItem statsItem = extractStatsItem(visibleData, i);
            boolean hasData = statsItem != null;
            if (!hasData) {
                prevPoint = null;
            } else {
                StackedAreaPoint point;
                // An isolated bar becomes a flat block: its left edge is at index i and its right
                // edge at i + 1. The next index has no data, so prevPoint is cleared straight
                // after.
                if (isSeparatedItem(visibleData, i)) {
                    point = createDataPoint(statsItem, i + 1, ps, yConverter, xConverter);
                    prevPoint = createDataPoint(statsItem, i, ps, yConverter, xConverter);
                } else {
                    // Connected bars use their centres (index + 0.5). The first bar of a run only
                    // records its centre, and each later bar draws the segment from the previous
                    // centre to its own. For example, data at 3, 4 and 5 gives the segments
                    // 3.5–4.5 and 4.5–5.5.
                    point = createDataPoint(statsItem, i + 0.5, ps, yConverter, xConverter);
                    if (prevPoint == null) {
                        prevPoint = point;
                        continue;
                    }
                }
                // The bands are stacked: neutral lies between the positive and neutral tops,
                // positive between the negative and positive tops, and negative between zero and
                // the negative top.
                paintPolygon(g, createNeutralPolygon(prevPoint, point), neutralColor);
                paintPolygon(g, createPositivePolygon(prevPoint, point), positiveColor);
                paintPolygon(g, createNegativePolygon(prevPoint, point, zeroValY), negativeColor);
                prevPoint = point;
            }
        }
        g.dispose();
    }

    public static void paintForeground(ChartGraphics<? extends LikefolioLafOwner> chartGraphics,
                                       VisibleChartData visibleData, CrosshairPoint crosshairPoint,
                                       XAxisConverter xConverter, YAxisConverter yConverter, LikefolioModel model) {
        // When the crosshair location is OUT, no markers are drawn; every other location draws.
        if (crosshairPoint.getLocation() == CrosshairPoint.Location.OUT) {
            return;
        }
        // The cast truncates the fractional visible index to the bar under the crosshair (4.7
        // becomes 4). The markers then sit at that bar's centre, index + 0.5.
        int index = (int) xConverter.convertCoordinateToVisibleIndex(crosshairPoint.getX());
        StatsItem statsItem = extractStatsItem(visibleData, index);
        if (statsItem == null) {
            return;
        }
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g);
        LikefolioPaintingSettings ps = model.getPaintingSettings();
        LikefolioLafOwner lafOwner = chartGraphics.getLookAndFeel();
        StackedAreaPoint point = createDataPoint(statsItem, index + 0.5, ps, yConverter, xConverter);
        // Hidden series get no marker. They also count as zero in createDataPoint, so the markers
        // sit on the tops of the visible bands only.
        if (ps.getNegativePlotSettings().isVisible()) {
            Color color = LikefolioSettingsAccessor.getNegativeColor(model, lafOwner);
            paintPoint(g, point.xCoord, point.negativeY, POINT_RADIUS, color);
        }
        if (ps.getPositivePlotSettings().isVisible()) {
            Color color = LikefolioSettingsAccessor.getPositiveColor(model, lafOwner);
            paintPoint(g, point.xCoord, point.positiveY, POINT_RADIUS, color);
        }
        if (ps.getNeutralPlotSettings().isVisible()) {
            Color color = LikefolioSettingsAccessor.getNeutralColor(model, lafOwner);
            paintPoint(g, point.xCoord, point.neutralY, POINT_RADIUS, color);
        }
        g.dispose();
    }

    /**
     * True when neither neighbour has stats; such a bar is drawn and hit-tested as a full-width
     * block. The neighbours at index - 1 and index + 1 are read without a bounds check, so the
     * visible items must answer for those indices too.
     */
    static boolean isSeparatedItem(VisibleChartData visibleData, int index) {
        StatsItem leftItem = extractStatsItem(visibleData, index - 1);
        StatsItem rightItem = extractStatsItem(visibleData, index + 1);
        return leftItem == null && rightItem == null;
    }

    public static boolean isMouseOver(CrosshairPoint crosshairPoint, VisibleChartData visibleData, XAxisConverter xConverter,
                                      YAxisConverter yConverter, LikefolioPaintingSettings paintingSettings) {
        // Only a crosshair inside the current subgraph counts here. This is stricter than
        // paintForeground, which draws for any location except OUT.
        if (crosshairPoint.getLocation() != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            return false;
        }
        Point2D mousePoint = crosshairPoint.toPoint();
        // The markers are tested first, then the band polygon around the mouse.
        return isMouseOverPoints(mousePoint, visibleData, xConverter, yConverter, paintingSettings) ||
            isMouseOverStackedArea(mousePoint, visibleData, xConverter, yConverter, paintingSettings);
    }

    static void paintPoint(Graphics2D g, int x, int y, int radius, Color color) {
        if (Double.isNaN(y)) {
            return;
        }
        g.setColor(color);
        g.fill(createOval(x, y, radius));
    }

    /**
     * Builds the same oval that paintPoint fills, so a hit means the mouse lies inside a drawn
     * marker.
     */
    static boolean isMouseOverPoint(int x, int y, int radius, Point2D mousePoint) {
        return createOval(x, y, radius).contains(mousePoint);
    }

    private static Shape createOval(int x, int y, int radius) {
        // Centres the oval on (x, y). With size 6 it spans x-3 to x+3; with an odd size such as 5,
        // integer halving gives x-2 to x+3.
        int shift = radius / 2;
        return new Ellipse2D.Float(x - shift, y - shift, radius, radius);
    }

    private static boolean isMouseOverPoints(Point2D mousePoint, VisibleChartData visibleData,
                                             XAxisConverter xConverter, YAxisConverter yConverter, LikefolioPaintingSettings paintingSettings) {
        int barIndex = (int) xConverter.convertCoordinateToVisibleIndex(mousePoint.getX());
        StatsItem item = extractStatsItem(visibleData, barIndex);
        if (item == null) {
            return false;
        }
        StackedAreaPoint stackedAreaPoint = createDataPoint(item, barIndex + 0.5, paintingSettings, yConverter, xConverter);
        int barCenterX = stackedAreaPoint.xCoord;
        // The series are tested in the order neutral, positive, negative; the first visible marker
        // containing the mouse returns true, and a hidden series is never hit.
        if (paintingSettings.getNeutralPlotSettings().isVisible()) {
            if (isMouseOverPoint(barCenterX, stackedAreaPoint.neutralY, POINT_RADIUS, mousePoint)) {
                return true;
            }
        }
        if (paintingSettings.getPositivePlotSettings().isVisible()) {
            if (isMouseOverPoint(barCenterX, stackedAreaPoint.positiveY, POINT_RADIUS, mousePoint)) {
                return true;
            }
        }
        if (paintingSettings.getNegativePlotSettings().isVisible()) {
            return isMouseOverPoint(barCenterX, stackedAreaPoint.negativeY, POINT_RADIUS, mousePoint);
        }
        return false;
    }

    private static boolean isMouseOverStackedArea(Point2D mousePoint, VisibleChartData visibleData,
                                                  XAxisConverter xConverter, YAxisConverter yConverter, LikefolioPaintingSettings paintingSettings) {
        Polygon polygon = createPolygonUnderMouse(mousePoint, xConverter, yConverter, visibleData, paintingSettings);
        return polygon != null && polygon.contains(mousePoint);
    }

    private static Polygon createPolygonUnderMouse(Point2D crosshairPoint, XAxisConverter xConverter,
                                                   YAxisConverter yConverter, VisibleChartData visibleData, LikefolioPaintingSettings paintingSettings) {
        double mouseX = crosshairPoint.getX();
        int barIndex = (int) xConverter.convertCoordinateToVisibleIndex(mouseX);
        StatsItem item = extractStatsItem(visibleData, barIndex);
        if (item == null) {
            return null;
        }
        int zeroValY = (int) yConverter.convertValueToCoordinate(0);
        // An isolated bar is tested as one block across its full width, from zero up to the
        // neutral top, matching how paintBackground fills it.
        if (isSeparatedItem(visibleData, barIndex)) {
            StackedAreaPoint leftPoint = createDataPoint(item, barIndex, paintingSettings, yConverter, xConverter);
            StackedAreaPoint rightPoint = createDataPoint(item, barIndex + 1, paintingSettings, yConverter, xConverter);
            return createFullPolygon(leftPoint, rightPoint, zeroValY);
        }
        // For a connected bar, a mouse right of the bar centre lies in the segment starting at
        // this bar; otherwise it lies in the segment from the previous bar. For example, bar 4
        // with its centre at x=100: a mouse at x=104 picks bars 4 and 5, and one at x=96 picks
        // bars 3 and 4.
        int barCenter = (int) PaintUtils.calculateBarCenter(xConverter, barIndex);
        boolean isRightFromBarCenter = barCenter <= mouseX;
        int leftIndex = isRightFromBarCenter ? barIndex : barIndex - 1;
        int rightIndex = leftIndex + 1;
        StatsItem left = extractStatsItem(visibleData, leftIndex);
        StatsItem right = extractStatsItem(visibleData, rightIndex);
        // A missing neighbour means paintBackground drew no segment there, for example right of
        // the last bar in a run, so there is nothing to hit.
        if (right == null || left == null) {
            return null;
        }
        StackedAreaPoint leftPoint = createDataPoint(left, leftIndex + 0.5, paintingSettings, yConverter, xConverter);
        StackedAreaPoint rightPoint = createDataPoint(right, rightIndex + 0.5, paintingSettings, yConverter, xConverter);
        // The points are passed right then left. This only reverses the polygon's winding and does
        // not change which points it contains.
        return createFullPolygon(rightPoint, leftPoint, zeroValY);
    }

    private static void paintPolygon(Graphics2D g, Polygon polygon, Color color) {
        g.setColor(color);
        g.fillPolygon(polygon);
    }

    private static Polygon createNeutralPolygon(StackedAreaPoint p1, StackedAreaPoint p2) {
        return createPolygon(p1, p2, p1.positiveY, p2.positiveY, p2.neutralY, p1.neutralY);
    }

    private static Polygon createPositivePolygon(StackedAreaPoint p1, StackedAreaPoint p2) {
        return createPolygon(p1, p2, p1.negativeY, p2.negativeY, p2.positiveY, p1.positiveY);
    }

    private static Polygon createNegativePolygon(StackedAreaPoint p1, StackedAreaPoint p2, int zeroValY) {
        return createPolygon(p1, p2, zeroValY, zeroValY, p2.negativeY, p1.negativeY);
    }

    private static Polygon createFullPolygon(StackedAreaPoint p1, StackedAreaPoint p2, int zeroValY) {
        // Covers the whole stack, from zero up to the neutral top at both edges, so one polygon
        // stands for all three bands in hit testing.
        return createPolygon(p1, p2, zeroValY, zeroValY, p2.neutralY, p1.neutralY);
    }

    /**
     * The x array lists the corners p1, p2, p2, p1, so yPoints must hold four values in the same
     * order: the lower edge at p1 and p2, then the upper edge at p2 and p1.
     */
    private static Polygon createPolygon(StackedAreaPoint p1, StackedAreaPoint p2, int... yPoints) {
        return new Polygon(new int[]{p1.xCoord, p2.xCoord, p2.xCoord, p1.xCoord}, yPoints, yPoints.length);
    }

    private static Color calculateAlphaColor(Color color, float opacity) {
        // Any existing alpha is replaced. Opacity 0.4 gives (int)(0.4 * 255) = 102; an opacity
        // above 1 would give a value over 255, which the Color constructor rejects.
        int alphaValue = (int) (opacity * 255);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alphaValue);
    }

    private static StatsItem extractStatsItem(VisibleChartData visibleData, int index) {
        // Callers treat a null result as a gap in the data: painting breaks the run, and hit tests
        // report a miss.
        return visibleData.getVisibleItems().get(index).getValue(LikefolioKey.STATS_KEY);
    }

    private static StackedAreaPoint createDataPoint(StatsItem statsItem, double index,
                                                    LikefolioPaintingSettings ps, YAxisConverter yConverter, XAxisConverter xConverter) {
        // Hidden series count as zero, so the remaining bands close up instead of leaving a gap.
        // For example, neutral 5, positive 3 and negative 2 with positive hidden put the tops at
        // values 7, 2 and 2, so the positive band has zero height.
        int neutral = ps.getNeutralPlotSettings().isVisible() ? statsItem.getNeutralCount() : 0;
        int positive = ps.getPositivePlotSettings().isVisible() ? statsItem.getPositiveCount() : 0;
        int negative = ps.getNegativePlotSettings().isVisible() ? statsItem.getNegativeCount() : 0;
        // Whole indices are used for block edges and index + 0.5 for bar centres; the cast
        // truncates the coordinate to whole pixels.
        int xCoord = (int) xConverter.convertVisibleIndexToCoordinate(index);
        // The values are cumulative sums, so each top sits on the band below: negative starts from
        // zero, positive adds to negative, and neutral adds to both.
        int neutralY = (int) yConverter.convertValueToCoordinate(positive + negative + neutral);
        int positiveY = (int) yConverter.convertValueToCoordinate(positive + negative);
        int negativeY = (int) yConverter.convertValueToCoordinate(negative);
        return new StackedAreaPoint(xCoord, neutralY, positiveY, negativeY);
    }

    /**
     * Screen coordinates at one x position: the top of each stacked band. Two such points form the
     * left and right edges of the band polygons.
     */
    private static class StackedAreaPoint {

        private final int xCoord;
        private final int neutralY;
        private final int positiveY;
        private final int negativeY;

        StackedAreaPoint(int xCoord, int neutralY, int positiveY, int negativeY) {
            this.xCoord = xCoord;
            this.neutralY = neutralY;
            this.positiveY = positiveY;
            this.negativeY = negativeY;
        }

    }

}
