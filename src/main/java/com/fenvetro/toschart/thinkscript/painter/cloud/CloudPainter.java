/*
 * Fills the area between the first and second series of a cloud model with a translucent color,
 * and can also outline it. For each pair of neighbouring visible items, getTwoLines turns the two
 * series into two screen segments. getPolygons splits them where they cross, and each piece is
 * filled as a quadrilateral in the first or second common color, depending on which line lies
 * lower on screen. isMouseOver rebuilds the same pieces around the item under the pointer for hit
 * testing. fillYDataAccumulator reports the finite minimum and maximum of both series so the y
 * range covers the cloud.
 */
package com.fenvetro.toschart.thinkscript.painter.cloud;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.CloudModel;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class CloudPainter extends ThinkscriptPainter<CloudModel> {

    /**
     * Fills are drawn at 30 percent opacity over what is already painted.
     */
    public static final AlphaComposite ALPHA = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
    public static final ThinkscriptPainter<CloudModel> INSTANCE = new CloudPainter();
    /**
     * Shared empty result for a pair of items that yields no lines.
     */
    private static final TwoLines[] NO_POLYGONS = new TwoLines[0];

    protected CloudPainter() {
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics,
                         CloudModel model,
                         VisibleChartData chartData,
                         XAxisConverter xAxisConverter,
                         YAxisConverter yAxisConverter,
                         ChartFormatter formatter,
                         boolean foreground) {
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        if (visibleItems.size() <= 0) {
            return;
        }

        PaletteBasedColor firstColor = chartData.getCommonValue(model.getFirstColorCommonKey());
        PaletteBasedColor secondColor = chartData.getCommonValue(model.getSecondColorCommonKey());
        // Both fill colors come from common values under the model's keys; if either is missing,
        // nothing is drawn.
        if (firstColor == null || secondColor == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D)graphics.getGraphics().create();
        // The border context is copied before the alpha composite is set on g2, so outlines are
        // not translucent; it gets Src compositing and antialiasing instead.
        Graphics2D lineGraphics = (Graphics2D)g2.create();
        g2.setComposite(ALPHA);

        lineGraphics.setComposite(AlphaComposite.Src);
        GraphicsUtils.enableAntialiasing(lineGraphics);

        ChartGraphics<? extends ToschartThinkScriptLafOwner> chartGraphics = graphics;
        PaletteLookAndFeel laf = chartGraphics.getLookAndFeel().getPaletteLookAndFeel();

        g2.setColor(CustomColor.DASH_COLOR.getColor());
        // Each step pairs the item at index with the one before it; previous and previousItem
        // carry a step's right end over as the next step's left end, so each bar center is
        // computed once.
        int prevIndex = -1;
        int previous = (int)PaintUtils.calculateBarCenter(xAxisConverter, prevIndex);
        ChartItem previousItem = visibleItems.get(prevIndex);
        for (int i = prevIndex + 1; i <= visibleItems.size(); i++) {
            int index = i;
            int current = (int)PaintUtils.calculateBarCenter(xAxisConverter, index);
            ChartItem currentItem = visibleItems.get(index);

            TwoLines twoLines = getTwoLines(yAxisConverter, previous, current, model, previousItem, currentItem);
            previous = current;
            previousItem = currentItem;

            // getTwoLines returns null for a missing item or a NaN value on either side, and that
            // segment is left blank.
            if (twoLines == null) {
                continue;
            }

            // A segment whose lines cross becomes two pieces, each with one line consistently on
            // one side, so a single color fits each piece.
            TwoLines[] polygons = getPolygons(twoLines);
            for (TwoLines p : polygons) {
                Color curColor = getColorToUse(p.lineOne, p.lineTwo, firstColor, secondColor, laf);
                doFillCloud(g2, p.lineOne, p.lineTwo, curColor);

                // Borders are drawn per piece in that piece's fill color, on top of the fill.
                if (model.isShowBorder()) {
                    lineGraphics.setColor(curColor);
                    lineGraphics.draw(p.lineOne);
                    lineGraphics.draw(p.lineTwo);
                }
            }
        }
        g2.dispose();
        lineGraphics.dispose();
    }

    @Override
    public boolean isMouseOver(Point2D point,
                               CloudModel model,
                               VisibleChartData visibleData,
                               XAxisConverter xAxisConverter,
                               YAxisConverter yAxisConverter,
                               ChartFormatter formatter,
                               ToschartThinkScriptLafOwner laf) {
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        if (visibleItems.size() <= 0) {
            return false;
        }

        // The pointer x is turned into a fractional visible index and rounded to the nearest item;
        // the segment ending at that item is tested for containment and for its right edge.
        double index = xAxisConverter.convertCoordinateToVisibleIndex(point.getX());
        int currentIndex = (int)Math.round(index);
        TwoLines[] currentPolygons = createPolygons(currentIndex, visibleItems, model, xAxisConverter, yAxisConverter);
        for (TwoLines polygon : currentPolygons) {
            if (getPolygon(polygon.lineOne, polygon.lineTwo).contains(point)) {
                return true;
            }
            if (isPointOnTheRightEdge(point, polygon)) {
                return true;
            }
        }
        // The neighbouring segments are only tested along their vertical edges, using the same
        // 4-pixel tolerance as the other edge checks.
        TwoLines[] prevPolygons = createPolygons(currentIndex - 1, visibleItems, model, xAxisConverter, yAxisConverter);
        for (TwoLines polygon : prevPolygons) {
            if (isPointOnTheRightEdge(point, polygon)) {
                return true;
            }
        }
        TwoLines[] nextPolygons = createPolygons(currentIndex + 1, visibleItems, model, xAxisConverter, yAxisConverter);
        for (TwoLines polygon : nextPolygons) {
            if (isPointOnTheLeftEdge(point, polygon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the pieces for the segment from rightIndex - 1 to rightIndex, as one step of paint
     * does, or NO_POLYGONS when that pair yields no lines.
     */
    private static TwoLines[] createPolygons(int rightIndex,
                                             ReadOnlyList<ChartItem> visibleItems,
                                             CloudModel model,
                                             XAxisConverter xAxisConverter, YAxisConverter yAxisConverter) {
        int leftIndex = rightIndex - 1;
        int leftX = (int)PaintUtils.calculateBarCenter(xAxisConverter, leftIndex);
        ChartItem leftItem = visibleItems.get(leftIndex);

        int rightX = (int)PaintUtils.calculateBarCenter(xAxisConverter, rightIndex);
        ChartItem rightItem = visibleItems.get(rightIndex);

        TwoLines twoLines = getTwoLines(yAxisConverter, leftX, rightX, model, leftItem, rightItem);
        return twoLines == null ? NO_POLYGONS : getPolygons(twoLines);
    }

    private static boolean isPointOnTheLeftEdge(Point2D point, TwoLines lines) {
        return isPointOnTheLine(point, lines.lineOne.getX1(), lines.lineOne.getY1(), lines.lineTwo.getY1());
    }

    private static boolean isPointOnTheRightEdge(Point2D point, TwoLines lines) {
        return isPointOnTheLine(point, lines.lineOne.getX2(), lines.lineOne.getY2(), lines.lineTwo.getY2());
    }

    /**
     * Measures the distance from the point to the vertical segment at x between y1 and y2; e.g.
     * for an edge at x 100 from y 50 to 80, point (103, 60) is 3 pixels away and hits, while (100,
     * 85) is 5 away and misses.
     */
    private static boolean isPointOnTheLine(Point2D point, double x, double y1, double y2) {
        double distance = Line2D.ptSegDist(x, y1, x, y2, point.getX(), point.getY());
        return distance <= 4.0;
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result,
                                     CloudModel cloudModel,
                                     VisibleChartData visibleData,
                                     TimeAxisConverter timeAxisConverter,
                                     ToschartThinkScriptLafOwner laf) {
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        // Starting from inverted infinities lets any finite value replace them; if max is still
        // below min afterwards, no item had both values finite and nothing is added.
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem chartItem = visibleItems.get(i);
            double first = chartItem.getValue(cloudModel.getFirst());
            double second = chartItem.getValue(cloudModel.getSecond());

            // Infinite values are left out of the range because the painter draws them clamped to
            // the top or bottom edge.
            if (Double.isNaN(first) || Double.isNaN(second) ||
                    Double.isInfinite(first) || Double.isInfinite(second)) {
                continue;
            }

            max = Math.max(max, Math.max(first, second));
            min = Math.min(min, Math.min(first, second));
        }

        if (max < min) {
            return;
        }

        result.add(new YData(min));
        result.add(new YData(max));
    }


    /**
     * When the lines cross inside both segments, the left piece runs from both left ends to the
     * crossing point and the right piece from that point to both right ends; e.g. (0,10)-(10,30)
     * and (0,30)-(10,10) cross at (5,20), giving pieces over x 0 to 5 and 5 to 10.
     */
    private static TwoLines[] getPolygons(TwoLines twoLines) {
        Line2D.Double line1 = twoLines.lineOne;
        Line2D.Double line2 = twoLines.lineTwo;
        Point2D.Double point = getIntersectionPoint(line1, line2);
        TwoLines[] polygons;

        if (point == null) {
            polygons = new TwoLines[] { twoLines };
        } else {
            TwoLines p1 = new TwoLines(
                    new Line2D.Double(line1.x1, line1.y1, point.x, point.y),
                    new Line2D.Double(line2.x1, line2.y1, point.x, point.y)
            );
            TwoLines p2 = new TwoLines(
                    new Line2D.Double(point.x, point.y, line1.x2, line1.y2),
                    new Line2D.Double(point.x, point.y, line2.x2, line2.y2)
            );

            polygons = new TwoLines[] { p1, p2 };
        }

        return polygons;
    }

    private static Color getColorToUse(
            Line2D.Double line1,
            Line2D.Double line2,
            PaletteBasedColor firstColor,
            PaletteBasedColor secondColor,
            PaletteLookAndFeel laf
    ) {
        getPolygon(line1, line2);
        int y11 = (int)line1.getY1();
        int y12 = (int)line1.getY2();
        int y22 = (int)line2.getY2();
        int y21 = (int)line2.getY1();
        // Screen y grows downward, so line one having the larger left y means it lies lower on
        // screen and the second color is chosen; when the left ends coincide, as on a piece that
        // starts at a crossing, the right ends decide. Example: y11 40 and y21 20 give
        // secondColor. Values are truncated to int before comparing.
        boolean isSecondLineAboveFirst = y11 == y21 ? y12 > y22 : y11 > y21;

        return (isSecondLineAboveFirst ? secondColor : firstColor).getColor(laf);
    }

    private static void doFillCloud(Graphics2D g, Line2D.Double line1, Line2D.Double line2, Color color) {
        Polygon p = getPolygon(line1, line2);

        g.setPaint(color);
        g.fillPolygon(p);
    }

    /**
     * Vertices go left and right on line one, then right and left on line two, tracing the area
     * between them without crossing itself; line one's x ends are used for both lines, since both
     * share the same x ends.
     */
    private static Polygon getPolygon(Line2D.Double line1, Line2D.Double line2) {
        int y11 = (int)line1.getY1();
        int y12 = (int)line1.getY2();
        int y22 = (int)line2.getY2();
        int y21 = (int)line2.getY1();
        return new Polygon(
                new int[]{(int)line1.getX1(), (int)line1.getX2(), (int)line1.getX2(), (int)line1.getX1()},
                new int[]{y11, y12, y22, y21},
                4);
    }

    /**
     * Solves p + z·r = q + t·s for the crossing. A zero determinant means parallel or collinear
     * lines, and z of exactly 0 or 1 means they meet at an end of line one; both return null, so
     * no split happens. Example: (0,10)-(10,30) and (0,30)-(10,10) give det 400 and z 0.5, which
     * is the point (5,20).
     */
    public static Point2D.Double getIntersectionPoint(Line2D.Double line1, Line2D.Double line2) {
        if (!line1.intersectsLine(line2)) {
            return null;
        }

        double px = line1.getX1();
        double py = line1.getY1();
        double rx = line1.getX2() - px;
        double ry = line1.getY2() - py;
        double qx = line2.getX1();
        double qy = line2.getY1();
        double sx = line2.getX2() - qx;
        double sy = line2.getY2() - qy;

        double det = sx * ry - sy * rx;
        if (det == 0) {
            return null;
        } else {
            double z = (sx * (qy - py) + sy * (px - qx)) / det;
            if (z == 0 || z == 1) {
                return null;
            }
            return new Point2D.Double(px + z * rx, py + z * ry);
        }
    }

    /**
     * Line one follows the first series and line two the second, both spanning x1 to x2; the
     * result is null when either item is null or any of the four values is NaN.
     */
    private static TwoLines getTwoLines(
            YAxisConverter yAxisConverter,
            int x1,
            int x2,
            CloudModel cloud,
            ChartItem left,
            ChartItem right) {
        if (left == null || right == null) {
            return null;
        }

        double plotOneValueLeft = left.getValue(cloud.getFirst());
        double plotTwoValueLeft = left.getValue(cloud.getSecond());

        if (Double.isNaN(plotOneValueLeft) || Double.isNaN(plotTwoValueLeft)) {
            return null;
        }

        double plotOneValueRight = right.getValue(cloud.getFirst());
        double plotTwoValueRight = right.getValue(cloud.getSecond());
        if (Double.isNaN(plotOneValueRight) || Double.isNaN(plotTwoValueRight)) {
            return null;
        }

        double yL1 = calculateY(yAxisConverter, plotOneValueLeft);
        double yL2 = calculateY(yAxisConverter, plotTwoValueLeft);

        double yR1 = calculateY(yAxisConverter, plotOneValueRight);
        double yR2 = calculateY(yAxisConverter, plotTwoValueRight);

        TwoLines twoLines = new TwoLines(new Line2D.Double(x1, yL1, x2, yR1), new Line2D.Double(x1, yL2, x2, yR2));
        adjustSides(twoLines, plotOneValueLeft, plotTwoValueLeft, plotOneValueRight, plotTwoValueRight);
        return twoLines;
    }

    /**
     * An infinite value pulls that series' whole line onto the edge y that calculateY gave it, so
     * the cloud runs along the top or bottom border instead of slanting. Example: a first-series
     * left value of +∞ (y 0) and a right value at y 120 leave line one at y 0 at both ends.
     */
    private static void adjustSides(TwoLines polygon,
                                    double plotOneValueLeft, double plotTwoValueLeft,
                                    double plotOneValueRight, double plotTwoValueRight) {
        if (Double.isInfinite(plotOneValueLeft)) {
            polygon.lineOne.y2 = polygon.lineOne.y1;
        }
        if (Double.isInfinite(plotTwoValueLeft)) {
            polygon.lineTwo.y2 = polygon.lineTwo.y1;
        }
        if (Double.isInfinite(plotOneValueRight)) {
            polygon.lineOne.y1 = polygon.lineOne.y2;
        }
        if (Double.isInfinite(plotTwoValueRight)) {
            polygon.lineTwo.y1 = polygon.lineTwo.y2;
        }
    }

    /**
     * Negative infinity maps to the bottom (the full pixel height) and positive infinity to the
     * top (0); finite values go through the converter.
     */
    private static double calculateY(YAxisConverter yAxisConverter, double value) {
        if (Double.isInfinite(value)) {
            return TosMath.equals(Double.NEGATIVE_INFINITY, value) ? yAxisConverter.getPixelHeight() : 0.0;
        } else {
            return yAxisConverter.convertValueToCoordinate(value);
        }
    }

    /**
     * Two segments with the same x ends, treated as the top and bottom of one cloud piece; the
     * references are final, but adjustSides changes their y values in place.
     */
    private static class TwoLines {
        private final Line2D.Double lineOne;
        private final Line2D.Double lineTwo;

        private TwoLines(Line2D.Double lineOne, Line2D.Double lineTwo) {
            this.lineOne = lineOne;
            this.lineTwo = lineTwo;
        }
    }
}
