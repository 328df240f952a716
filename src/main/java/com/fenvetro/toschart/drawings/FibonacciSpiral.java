/*
 * Fibonacci spiral drawing that turns the begin and end points into an array of shapes. The first
 * shape is the trend line, and the rest are short straight segments that trace a logarithmic
 * spiral around the begin point, starting at the end point. Each segment's radius is the trend
 * line length scaled by coeff raised to the number of turns made so far. Each segment's angle
 * comes from circleAlpha, which calculateCorner seeds and getCorner then advances, so the two must
 * run in that order within one calculation. calculateArcs also stores the padded bounds that
 * getBounds and isMouseOver read, and both paintArcs and isMouseOver treat index 0 as the trend
 * line.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Spiral drawn around the start point of the trend line. The radius starts at the trend line length
 * and is multiplied by the Fibonacci coefficient on every turn.
 */
public class FibonacciSpiral extends ArcBasedDrawing {

    private static final int FREQUENCY = 40; // line segments per turn

    private static final int ANGLE_180 = 180;

    private static final int ANGLE_360 = 360; // 1 turn

    private static final double RAD = 180 / Math.PI;    // 180/pi    = grad in one radian

    /**
     * With 40 segments per turn this is 9 degrees, so a full turn is exactly 40 steps and the turn
     * counter lands on multiples of 360.
     */
    private static final int ANGLE_STEP = ANGLE_360 / FREQUENCY;

    /**
     * The placeholders in order are drawing class name, drawing name, start value, start time, end
     * value, end time, segment index and coefficient.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u("toschart.drawings.FibonacciSpiral.Tooltip",
        "%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s<br>Level: %7$s<br>Coeff = %8$f");

    /**
     * Angle between the trend line and the horizontal, in degrees, in the range 0 to 90, as
     * computed from acos of the absolute x delta.
     */
    private double alpha;

    /**
     * Running start angle of the next spiral segment in Arc2D degrees; calculateArcs seeds it and
     * getCorner advances it on every call.
     */
    private double circleAlpha;

    private CoeffFibonacci coeff = CoeffFibonacci.DEFAULT;

    private double turns;

    private boolean clockwise;

    private Curve trendlineCurve;

    private Curve spiralCurve;

    /**
     * Padded box around the trend line and every spiral segment, in pixels, rebuilt by each
     * calculateArcs call.
     */
    private Rectangle2D bounds;

    public FibonacciSpiral() {
    }

    public FibonacciSpiral(String uuid) {
        super(uuid);
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof FibonacciSpiral)) {
            return;
        }
        // The curves and coefficient get new objects so that later edits to this drawing do not
        // affect the source drawing; alpha, circleAlpha and bounds are left alone because
        // calculateArcs recomputes them.
        this.trendlineCurve = new Curve(((FibonacciSpiral) drawing).trendlineCurve);
        this.spiralCurve = new Curve(((FibonacciSpiral) drawing).spiralCurve);
        this.turns = ((FibonacciSpiral) drawing).getTurns();
        this.coeff = new CoeffFibonacci(((FibonacciSpiral) drawing).getCoeff().getCoeff());
        clockwise = ((FibonacciSpiral) drawing).getClockwise();
    }

    @Override
    public void initDefaults() {
        // Returns with the fields unchanged when no default drawing is registered for this class.
        FibonacciSpiral defaultDrawing = (FibonacciSpiral) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null) {
            return;
        }
        // New Curve and CoeffFibonacci objects, so editing this drawing leaves the default alone.
        this.trendlineCurve = new Curve(defaultDrawing.trendlineCurve);
        this.spiralCurve = new Curve(defaultDrawing.spiralCurve);
        this.turns = defaultDrawing.turns;
        this.coeff = new CoeffFibonacci(defaultDrawing.coeff.getCoeff());
        this.clockwise = defaultDrawing.clockwise;
    }

    @CanBeDefault
    public Curve getTrendlineCurve() {
        return trendlineCurve;
    }

    @ParameterMode(getTitleKey = "Trendline curve")
    public void setTrendlineCurve(Curve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
    }

    @Override
    public Shape[] calculateArcs(Point2D begin, Point2D end) {

        ArrayList<Shape> res = new ArrayList<Shape>();
        double xKoeff = getXAspectCoeff();
        double yKoeff = getYAspectCoeff();

        // Equal points would give a zero length and a NaN angle from acos, so end is nudged one
        // pixel right and down first; note that the caller's points are modified here and below.
        if (begin.equals(end)) {
            end.setLocation(end.getX() + 1.0, end.getY() + 1.0);
        }

        Line2D trendLine = new Line2D.Double(begin.getX(), begin.getY(), end.getX(), end.getY());
        res.add(trendLine);
        // Dividing by the aspect coefficients moves the points into a space where the spiral is
        // computed as a true circle; each segment is multiplied back to pixels before it is
        // stored.
        begin.setLocation(begin.getX() / xKoeff, begin.getY() / yKoeff);
        end.setLocation(end.getX() / xKoeff, end.getY() / yKoeff);

        double curBeginX = begin.getX();
        double curBeginY = begin.getY();
        double curEndX = end.getX();
        double curEndY = end.getY();

        double length = Math.sqrt((curEndX - curBeginX) * (curEndX - curBeginX) + (curEndY - curBeginY) * (curEndY - curBeginY));

        double customTurns = 0;      // represent turns in fibonacci arc
        // Total sweep in degrees, for example 1.5 turns gives 540, which allows 61 iterations from
        // 0 to 540 in steps of 9 unless a stop rule ends the loop first.
        double size = (turns * ANGLE_360);
        double customRadius = 0;

        double customAlpha = 0;     // stores angle-value in fibonacci-arc
        double startAlpha = 0;      // stores start of cycle sequence

        Point2D startPoint;
        Point2D endPoint;

        // For begin (0,0) and end (10,-10), length is about 14.14, so alpha is acos(10/14.14),
        // which is 45 degrees.
        alpha = (Math.acos(Math.abs(curEndX - curBeginX) / length)) * RAD; // angle in trend

        // Converts alpha into the direction from begin to end, so the first spiral point coincides
        // with the end of the trend line.
        calculateCorner(end, begin);
        customAlpha = circleAlpha;
        startAlpha = circleAlpha;

        startPoint = new Point2D.Double(end.getX(), end.getY());
        endPoint = new Point2D.Double(end.getX(), end.getY());

        Double coeff = getCoeff().getCoeff();

        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        double curTurnMinX = Double.MAX_VALUE;
        double curTurnMaxX = -Double.MAX_VALUE;
        double curTurnMinY = Double.MAX_VALUE;
        double curTurnMaxY = -Double.MAX_VALUE;

        // customTurns only counts degrees swept, while customAlpha tracks the exponent for the
        // radius; both grow by 9 on every iteration whatever the rotation direction.
        while (customTurns <= size) {
            // set radius for new arc
            customRadius = calculateRadius(coeff, customAlpha, startAlpha, length);
            customAlpha += ANGLE_STEP;

            Line2D.Double line = createLine(begin, customRadius, endPoint, startPoint);
            // to do prettier spiral-curve
            // we must scale lines in spiral to X and Y time coeffs
            line.setLine(line.getX1() * xKoeff, line.getY1() * yKoeff, line.getX2() * xKoeff, line.getY2() * yKoeff);

            res.add(line);
            maxX = Utils.max(maxX, Utils.max(line.getX1(), line.getX2()));
            minX = Utils.min(minX, Utils.min(line.getX1(), line.getX2()));

            maxY = Utils.max(maxY, Utils.max(line.getY1(), line.getY2()));
            minY = Utils.min(minY, Utils.min(line.getY1(), line.getY2()));

            curTurnMaxX = Utils.max(curTurnMaxX, Utils.max(line.getX1(), line.getX2()));
            curTurnMinX = Utils.min(curTurnMinX, Utils.min(line.getX1(), line.getX2()));

            curTurnMaxY = Utils.max(curTurnMaxY, Utils.max(line.getY1(), line.getY2()));
            curTurnMinY = Utils.min(curTurnMinY, Utils.min(line.getY1(), line.getY2()));

            // This check runs once per full turn and decides from the bounds of that turn alone,
            // whose tracking resets after the check.
            if (customTurns % ANGLE_360 == 0 && customTurns > 0) {
                // if curTurnBounds in drawingZone - break
                Rectangle2D.Double curTurnBounds = new Rectangle2D.Double(curTurnMinX, curTurnMinY,
                    curTurnMaxX - curTurnMinX, curTurnMaxY - curTurnMinY);
                // With a coefficient above COEFF_1, the spiral stops once a single turn encloses
                // the whole panel; below it, the spiral stops once a turn is narrower or shorter
                // than one pixel; equal to it, the spiral stops after the first turn.
                if (coeff > CoeffFibonacci.COEFF_1.coeff) {
                    Dimension panelSize = getIndicatorPanel().getSize();
                    if (curTurnBounds.contains(0, 0, panelSize.getWidth(), panelSize.getHeight())) {
                        break;
                    }
                } else if (coeff < CoeffFibonacci.COEFF_1.coeff) {
                    if (curTurnBounds.width < 1 || curTurnBounds.height < 1) {
                        break;
                    }
                } else {
                    break;
                }
                curTurnMinX = Double.MAX_VALUE;
                curTurnMaxX = -Double.MAX_VALUE;
                curTurnMinY = Double.MAX_VALUE;
                curTurnMaxY = -Double.MAX_VALUE;
            }

            customTurns += ANGLE_STEP;
        }
        int diff = 4;

        // The 4 pixel margin on every side gives mouse hits some room near the outermost segments.
        bounds = new Rectangle2D.Double(minX - diff, minY - diff, maxX - minX + 2 * diff, maxY - minY + 2 * diff);
        bounds = bounds.createUnion(trendLine.getBounds2D());
        return res.toArray(new Shape[res.size()]);
    }

    /**
     * Builds the next chord from the previous point to the start point of a zero-based arc of the
     * given radius at the next corner angle, then makes that new point the start of the following
     * chord.
     */
    private Line2D.Double createLine(Point2D begin, double customRadius, Point2D endPoint, Point2D startPoint) {
        //Create new arc with created radius and startValue == corner
        Arc2D.Double arc = new Arc2D.Double(begin.getX() - customRadius, begin.getY() - customRadius, //create new
            2 * customRadius, 2 * customRadius, getCorner(clockwise), ANGLE_STEP, Arc2D.OPEN);

        endPoint.setLocation(arc.getStartPoint());
        Line2D.Double line = new Line2D.Double(startPoint, endPoint);
        startPoint.setLocation(endPoint);
        return line;
    }

    private static double calculateRadius(Double coeff, double customAlpha, double startAlpha, double length) {
        // The radius grows by a factor of coeff per full turn; with coeff 1.618, half a turn gives
        // about 1.272 times length and one turn gives 1.618 times length.
        double k = Math.pow(coeff, (customAlpha - startAlpha) / ANGLE_360);
        return length * k;
    }

    private void calculateCorner(Point2D end, Point2D begin) {

        // Deltas are rounded, so a line with less than half a unit of x change counts as vertical.
        int diffX = (int) Math.round(end.getX() - begin.getX());
        int diffY = (int) Math.round(end.getY() - begin.getY());
        boolean yDeltaPozitive = (diffY > 0) ? true : false;
        // depends on trend line rotation - set start angle
        if (diffX == 0) {
            // vertical
            circleAlpha = yDeltaPozitive ? ANGLE_360 - alpha : ANGLE_180 - alpha;
        } else {
            if (diffY == 0) {
                // horizontal
                circleAlpha = diffX > 0 ? alpha : alpha + ANGLE_180;
            } else if (diffX > 0) {
                // A right-and-down line at 30 degrees gives 330, and a right-and-up line gives 30.
                circleAlpha = yDeltaPozitive ? ANGLE_360 - alpha : alpha;
            } else {
                circleAlpha = yDeltaPozitive ? alpha + ANGLE_180 : ANGLE_180 - alpha;
            }
        }
    }

    /*
    * returns the start angle of the next segment and advances it by one step,
    * counterclockwise or clockwise.
    */
    private double getCorner(boolean clockwise) {
        double corner;
        // Counterclockwise returns the current angle and then advances it, so the first segment
        // starts exactly at circleAlpha; clockwise steps back first and wraps, so 5 becomes -4 and
        // then 356.
        if (!clockwise) {
            corner = circleAlpha;
            circleAlpha = (circleAlpha + ANGLE_STEP) % ANGLE_360;
            return corner;
        }
        circleAlpha -= ANGLE_STEP;
        circleAlpha = circleAlpha < 0 ? ANGLE_360 + circleAlpha : circleAlpha;
        return circleAlpha;
    }

    @Override
    public void paintArcs(Graphics2D g2, Shape[] arcs, boolean selectEnds, boolean highlighted) {
        for (int i = 0; i < arcs.length; i++) {
            // Index 0 is always the trend line, drawn with its own curve settings.
            if (i == 0) {
                paintTrendLine(g2, highlighted, arcs, 0, selectEnds, trendlineCurve);
            } else {
                Line2D arc = (Line2D) arcs[i];
                // Segments outside the clip area are skipped, because a large spiral can hold many
                // segments well off-screen.
                if (arc.intersects(g2.getClipBounds())) {
                    g2.setStroke(spiralCurve.getStroke(highlighted));
                    // Passive mode uses the spiral's own colour; otherwise the look-and-feel
                    // modification colour shows that the drawing is being edited.
                    g2.setColor(takeController().isPassiveMode() ? spiralCurve.getColor(context)
                        : context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
                    PaintingUtils.fastDrawLine(g2, arc.getX1(), arc.getY1(), arc.getX2(), arc.getY2());
                }
            }
        }
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel y_model, JComponent host) {
        if (isHiddenZ()) return false;

        if (isOverActivePoint(point)) {
            return true;
        }
        // The cached bounds filter out far-away points before any per-segment distance test is
        // done.
        if (bounds != null && bounds.contains(point)) {
            Shape[] arcs = getShapesCache();
            for (int i = 0; i < arcs.length; i++) {
                if (i == 0) {
                    if (isMouseOnTrendLine(arcs, 0, point, trendlineCurve)) return true;
                } else {
                    Line2D arc = (Line2D) arcs[i];
                    if (arc != null) {
                        // A segment is hit when the point lies within 8 pixels plus the trend line
                        // curve width of it; the first hit builds the tooltip and ends the search.
                        double d = arc.ptSegDist(point);
                        if (d < 8.0 + trendlineCurve.getWidth()) {
                            String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(
                                new ChartingPoint[] { begin, end }, context);
                            String drawingClass = DrawingStorage.getDrawingName(getClass());
                            String startStr = ChartNumberFormatHelper.formatValue(begin.getValue(), this);
                            String endStr = ChartNumberFormatHelper.formatValue(end.getValue(), this);
                            String tooltip = String.format(TOOLTIP, drawingClass, getName(), startStr, formattedPoints[0],
                                endStr, formattedPoints[1], Utils.coefFormat(i), getCoeff().getCoeff());
                            assignTooltip(HtmlUtils.wrapHtml(tooltip));
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @CanBeDefault
    public CoeffFibonacci getCoeff() {
        return coeff;
    }

    @ParameterMode(getTitleKey = "Coefficient:")
    public void setCoeff(CoeffFibonacci value) {
        coeff = value;
    }

    @CanBeDefault
    @ParameterMode(canBeNegative = false)
    public double getTurns() {
        // Marked non-negative for the parameter editor; calculateArcs multiplies it by 360 to get
        // the sweep.
        return turns;
    }

    @ParameterMode(getTitleKey = "Turns:", getFieldKey = "Turns")
    public void setTurns(double turns) {
        this.turns = turns;
    }

    @CanBeDefault
    @ParameterMode(keyFalse = "Counterclockwise", keyTrue = "Clockwise")
    public boolean getClockwise() {
        return clockwise;
    }

    @ParameterMode(getTitleKey = "Rotation:")
    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
    }

    @CanBeDefault
    public Curve getSpiralCurve() {
        return spiralCurve;
    }

    @ParameterMode(getTitleKey = "Spiral curve")
    public void setSpiralCurve(Curve spiralCurve) {
        this.spiralCurve = spiralCurve;
    }

    @Override
    protected Rectangle getBounds() {
        // Gives no bounds while either anchor point is undefined; otherwise it returns the pixel
        // box stored by the last calculateArcs call.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end)) {
            return null;
        }
        return bounds.getBounds();
    }
}
