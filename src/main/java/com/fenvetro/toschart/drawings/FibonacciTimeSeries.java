/*
 * Draws a Fibonacci time series between two chart points. paintObject converts the stored begin
 * and end to pixels, and paintModifyingObject takes one of them from the mouse while dragging;
 * both pass the pixel points to paintLines. Each paint rebuilds lineCache and fibonacciNumbers.
 * isMouseOver, updateTooltip and getBounds read only these arrays, so hit tests, tooltip levels
 * and bounds follow the last paint and stay empty until the first one.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Fibonacci Time Series: vertical lines at the begin point and then at the Fibonacci multiples
 * (1, 2, 3, 5, 8, 13, ...) of the begin-to-end distance, so the second line falls on the end
 * point. The lines span the whole subgraph and go on to the edge of the chart.
 */
public class FibonacciTimeSeries extends LineBasedDrawing {

    /**
     * Format arguments in order: the drawing kind's name, this drawing's name, the formatted start
     * and end points, and the long Fibonacci level of the line under the mouse.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u(
            "toschart.drawings.FibonacciTimeSeries.Tooltip",
            "%1$s<br>Name: \"%2$s\"<br>Start: on %3$s<br>End: on %4$s<br>Level: %5$d");

    /**
     * A unit narrower than this many pixels draws only the begin line, so the loop always ends.
     */
    private static final double MIN_UNIT_PX = 1.0;

    private Curve curve = Curve.getDefaultCurve();
    /**
     * Pixel lines of the last paint, with the begin line first; empty until paintLines has run.
     */
    private Line2D[] lineCache = new Line2D[0];
    /**
     * Parallel to lineCache: the Fibonacci multiple of each line, and 0 for the begin line.
     */
    private long[] fibonacciNumbers = new long[0];

    public FibonacciTimeSeries() {
    }

    public FibonacciTimeSeries(String uuid) {
        super(uuid);
    }

    @Override
    public void initDefaults() {
        FibonacciTimeSeries defaultDrawing = (FibonacciTimeSeries) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null) {
            return;
        }
        // Built as a new Curve from the default's, in the same way that copy does it.
        curve = new Curve(defaultDrawing.getCurve());
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof FibonacciTimeSeries)) {
            return;
        }
        // The curve is copied, so editing one drawing's style does not change the other's.
        curve = new Curve(((FibonacciTimeSeries) drawing).curve);
    }

    @Override
    protected void paintObject(Graphics2D g, boolean selectEnds, boolean highlighted) {
        YAxisModel yModel = getBasedOn().getYModel();
        Point2D beginP = DrawingUtil.translatePoint2DBack(context, yModel, begin);
        Point2D endP = DrawingUtil.translatePoint2DBack(context, yModel, end);
        paintLines(g, beginP, endP, selectEnds, highlighted);
    }

    @Override
    protected void paintModifyingObject(Graphics2D g, boolean selectEnds) {
        YAxisModel yModel = getBasedOn().getYModel();
        Point relativePoint = getRelativeMousePoint();
        // Without a mouse point, nothing is painted for the drag.
        if (relativePoint == SubgraphMouseData.NO_POINT) {
            return;
        }
        // Snapping applies to a dragged end point; the center drag below works from the raw mouse
        // point.
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, relativePoint);
        Point2D beginP;
        Point2D endP;
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                beginP = snappedPoint;
                endP = DrawingUtil.translatePoint2DBack(context, yModel, end);
                break;
            case MODIFY_END:
                beginP = DrawingUtil.translatePoint2DBack(context, yModel, begin);
                endP = snappedPoint;
                break;
            case MODIFY_CENTER:
                // Moves both points together by the drag; points[0] is the new begin and points[1]
                // the new end.
                Point2D[] points = calculateDraggedPoints(relativePoint, false, begin, end);
                beginP = points[0];
                endP = points[1];
                break;
            default:
                return;
        }
        paintLines(g, beginP, endP, true, false);
    }

    private void paintLines(Graphics2D g, Point2D beginP, Point2D endP, boolean selectEnds, boolean highlighted) {
        // A copy keeps stroke and color changes away from the caller.
        Graphics2D g2 = (Graphics2D) g.create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setStroke(curve.getStroke(highlighted));
        // Passive mode uses the curve's color; any other mode uses the look and feel's
        // modification color.
        g2.setColor(takeController().isPassiveMode() ? curve.getColor(context)
                : context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
        // Stored so that the mouse tests and bounds use the same lines that were just drawn.
        lineCache = calculateLines(beginP, endP, getIndicatorPanel());
        for (Line2D line : lineCache) {
            PaintingUtils.fastDrawLine(g2, line.getX1(), line.getY1(), line.getX2(), line.getY2());
        }
        if (selectEnds || takeController().isCreationMode()) {
            DrawingUtil.drawKeyPoint(g2, beginP);
            // While the first point is being placed there is no end yet.
            if (endP != null) {
                DrawingUtil.drawKeyPoint(g2, endP);
            }
        }
        g2.dispose();
    }

    /**
     * One full-height line at the begin x and at begin x + unit * F for each Fibonacci number F
     * (1, 2, 3, 5, ...) while the line lies on the panel, unit being the begin-to-end distance.
     */
    private Line2D[] calculateLines(Point2D beginP, Point2D endP, JComponent host) {
        List<Line2D> lines = new ArrayList<>();
        List<Long> numbers = new ArrayList<>();
        int height = host.getHeight();
        // The begin line at level 0 is always added, even when the end is missing or less than
        // MIN_UNIT_PX away.
        lines.add(new Line2D.Double(beginP.getX(), 0, beginP.getX(), height));
        numbers.add(0L);
        // The unit is signed, so an end left of the begin makes the series run to the left.
        double unit = endP == null ? 0 : endP.getX() - beginP.getX();
        if (Math.abs(unit) >= MIN_UNIT_PX) {
            // The first added line uses current = 1, so the end point gets level 1 and no level
            // repeats. Example: begin x 100, end x 120 and width 300 give lines at 100, 120, 140,
            // 160, 200 and 260 with levels 0, 1, 2, 3, 5 and 8; level 13 would fall at 360 and
            // ends the loop.
            long previous = 1;
            long current = 1;
            while (true) {
                double x = beginP.getX() + unit * current;
                // Stops once a line passes the panel edge in the unit's direction; a begin already
                // beyond that edge adds no further lines.
                if (x < 0 && unit < 0 || x > host.getWidth() && unit > 0) {
                    break;
                }
                lines.add(new Line2D.Double(x, 0, x, height));
                numbers.add(current);
                long next = previous + current;
                previous = current;
                current = next;
            }
        }
        // Set as a side effect so that updateTooltip can map a line index to its level.
        fibonacciNumbers = numbers.stream().mapToLong(Long::longValue).toArray();
        return lines.toArray(new Line2D[0]);
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        if (isHiddenZ()) {
            return false;
        }
        if (isOverActivePoint(point)) {
            return true;
        }
        // The hit margin is 4 px plus half the line width.
        double delta = 4.0 + curve.getWidth() / 2.0;
        // Only x is tested, because each line spans the full height, and the first match in
        // begin-first order wins. For example, a 2 px curve gives a delta of 5.
        for (int i = 0; i < lineCache.length; i++) {
            if (Math.abs(lineCache[i].getX1() - point.getX()) < delta) {
                updateTooltip(i);
                return true;
            }
        }
        return false;
    }

    private void updateTooltip(int lineIndex) {
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end)) {
            return;
        }
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[]{begin, end}, context);
        String drawingClass = DrawingStorage.getDrawingName(getClass());
        // Falls back to level 0 if the index lies past the numbers array.
        long level = lineIndex < fibonacciNumbers.length ? fibonacciNumbers[lineIndex] : 0;
        assignTooltip(HtmlUtils.wrapHtml(String.format(TOOLTIP, drawingClass, getName(),
                formattedPoints[0], formattedPoints[1], level)));
    }

    @Override
    protected Rectangle getBounds() {
        // Null when either point is undefined or nothing has been painted yet.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end) || lineCache.length == 0) {
            return null;
        }
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        for (Line2D line : lineCache) {
            minX = Math.min(minX, line.getX1());
            maxX = Math.max(maxX, line.getX1());
        }
        // Example: lines from 100 to 260 on a 400 px high panel give the rectangle (92, -8, 176,
        // 416).
        int height = getIndicatorPanel().getHeight();
        // Padded by 8 px on each side.
        return new Rectangle((int) (minX - 8), -8, (int) (maxX - minX) + 16, height + 16);
    }

    @CanBeDefault
    public Curve getCurve() {
        return curve;
    }

    @ParameterMode(getTitleKey = "Curve")
    public void setCurve(Curve curve) {
        // Stored as given, whereas initDefaults and copy build a new Curve.
        this.curve = curve;
    }
}
