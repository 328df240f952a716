/*
 * Draws a three-anchor pitchfork: from the begin, next and end points it builds a trend line, a
 * retracement line between the last two anchors, a handle ray from a mode-dependent start through
 * the retracement midpoint, and one parallel ray per Fibonacci curve. calculateLines builds that
 * line array and stores the handle slope in coeff. isVertical, shouldBeLabeled,
 * drawPercentCaptions, isAlertCreationAllowed and getAlertData all read coeff, so they depend on
 * calculateLines having run for the current anchors. The Line enum picks the curve that styles
 * each of the first three lines. Percent captions are placed by NameStyle and skipped where
 * neighbouring rays leave too little room.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.core.Named;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.utils.UiUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import static java.lang.Math.abs;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * andrew's pitchfork implementation.
 */
public class AndrewPitchfork extends FibonacciProjections {

    /**
     * Ratio of the median, which is the handle ray through the retracement midpoint. getAlertData
     * uses it when no curve is under the mouse, and shouldBeLabeled uses it to split curves into
     * those on either side of the median.
     */
    private static final double MEDIAN_LINE_COEFF = 0.5;
    private static final String MEDIAN_LINE_NAME = LocalizerHook.getString_u("toschart.drawings.AndrewPitchfork.MedianLineName", "median");
    /**
     * Styles for line index 1 (retracement) and index 2 (handle); index 0 and every curve index
     * use trendlineCurve.
     */
    private Curve retracementCurve;
    private Curve handleCurve;

    //trend lines are the trend, retracement and handle lines
    private static final int TREND_LINE_COUNT = 3;

    /**
     * On-screen slope dy/dx of the handle, written only by calculateLines. It is snapped to 0
     * below 0.001 and to positive infinity above 999; an infinite or NaN value marks the handle as
     * vertical.
     */
    private double coeff;
    private NameStyle nameStyle;
    private CalculationMode calculationMode;

    /**
     * Where percent captions go: rotated along the ray near its start (BASE), where the ray leaves
     * the panel (EDGE), or nowhere.
     */
    public enum NameStyle implements Named {
        BASE(LocalizerHook.getString_u("toschart.drawings.AndrewPitchfork.NameStyle.Base", "At the base")),
        EDGE(LocalizerHook.getString_u("toschart.drawings.AndrewPitchfork.NameStyle.End", "At the end")),
        DO_NOT_SHOW(StringConstants.DO_NOT_SHOW);

        private final String name;

        NameStyle(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Chooses the handle's start point in calculateLines: the begin anchor (STANDARD), the
     * midpoint of the first two anchors (SCHIFF), or the begin anchor's x with that midpoint's y
     * (MODIFIED_SCHIFF).
     */
    public enum CalculationMode {
        STANDARD(LocalizerHook.getString_u("toschart.drawings.AndrewPitchfork.CalculationMode.Standard", "Standard")),
        SCHIFF(LocalizerHook.getString_u("toschart.drawings.AndrewPitchfork.CalculationMode.Schiff", "Schiff")),
        MODIFIED_SCHIFF(LocalizerHook.getString_u("toschart.drawings.AndrewPitchfork.CalculationMode.ModifiedSchiff", "Modified Schiff"));

        private final String name;

        CalculationMode(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Maps indices 0 to 2 of the line array to the curve that styles them.
     */
    private enum Line {
        TREND(0), RETRACEMENT(1), HANDLE(2);

        private final int id;

        Line(int id) {
            this.id = id;
        }


        /**
         * Numeric lookup: any id other than 0, 1 or 2, such as a curve ray at index 5, falls back
         * to TREND, so curve rays take trendlineCurve's stroke and colour.
         */
        public static Line valueOf(int id) {
            for (Line line : values()) {
                if (id == line.id) {
                    return line;
                }
            }

            return TREND;
        }
    }

    public AndrewPitchfork() {}

    public AndrewPitchfork(String uuid) {
        super(uuid);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        // A source that is not a pitchfork contributes only the inherited state. coeff is never
        // copied; the next calculateLines call recomputes it.
        if (!(drawing instanceof AndrewPitchfork)) {
            return;
        }
        AndrewPitchfork pitchfork = (AndrewPitchfork) drawing;
        retracementCurve = new Curve(pitchfork.retracementCurve);
        handleCurve = new Curve(pitchfork.handleCurve);
        curves = pitchfork.getCurves();
        nameStyle = pitchfork.nameStyle;
        calculationMode = pitchfork.calculationMode;
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        AndrewPitchfork defaultDrawing = (AndrewPitchfork) context.getDefaultForDrawing(getClass());
        // With no stored default for this class, the pitchfork-specific fields keep their current
        // values.
        if (defaultDrawing == null) {
            return;
        }

        retracementCurve = defaultDrawing.getRetracementCurve();
        handleCurve = defaultDrawing.getHandleCurve();
        nameStyle = defaultDrawing.getNameStyle();
        calculationMode = defaultDrawing.calculationMode;
    }

    @Override
    protected Rectangle getBounds() {
        // Undefined until all three anchors exist. After that, the bounds are the whole panel,
        // because rays run to the panel edges.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end) || ChartingPoint.isUndefined(middle)) {
            return null;
        }
        return getIndicatorPanel().getBounds();
    }

    @Override
    public boolean isTrendLine(int i) {
        // Indices 0 to 2 are the trend, retracement and handle lines; curve rays start at index 3.
        return i < TREND_LINE_COUNT;
    }

    @Override
    protected boolean isDrawTrendLineKeypoints(int i) {
        // The handle's keypoints are shown only in STANDARD mode, where its start is the begin
        // anchor; in the Schiff modes the start is a derived point.
        return getCalculationMode() == CalculationMode.STANDARD || i != 2;
    }

    @Override
    public int getTrendLineCount() {
        return TREND_LINE_COUNT;
    }

    @Override
    protected double getPriceLevel(int i) {
        //there are no price levels
        return -1;
    }

    @Override
    protected BasicStroke getTrendLineStroke(boolean highlighted, int i) {
        switch (Line.valueOf(i)) {
        case RETRACEMENT:
            return retracementCurve.getStroke(highlighted);
        case HANDLE:
            return handleCurve.getStroke(highlighted);
        default:
            return trendlineCurve.getStroke(highlighted);
        }
    }

    @Override
    protected Color getTrendLineColor(int i) {
        switch (Line.valueOf(i)) {
        case RETRACEMENT:
            return retracementCurve.getColor(context);
        case HANDLE:
            return handleCurve.getColor(context);
        default:
            return trendlineCurve.getColor(context);
        }
    }

    @Override
    protected void drawPercentCaptions(Graphics2D g2, Line2D[] lines, int i, LinesGroupDrawing.Direction linesDir, boolean selectEnds, boolean highlighted) {
        // Returning here also keeps shouldBeLabeled from reaching its DO_NOT_SHOW exception.
        if (nameStyle == NameStyle.DO_NOT_SHOW) {
            return;
        }

        Line2D currentLine = lines[i];
        int clipWidth = getIndicatorPanel().getWidth();
        int clipHeight = getIndicatorPanel().getHeight();
        Rectangle clipBounds = new Rectangle(0, 0, clipWidth, clipHeight);
        // Skips rays that miss the panel. Both the segment and its bounding rectangle must touch
        // the panel rectangle.
        if (!currentLine.intersects(clipBounds)) {
            return;
        }
        if (!currentLine.getBounds().intersects(clipBounds)) {
            return;
        }

        // Captions exist only for curve rays, so i is at least 3 and i minus 3 indexes curves.
        double koeff = curves[i - getTrendLineCount()].getKoeff();
        // Converts the ratio to a percentage with one decimal place, e.g. 0.618 becomes 618 after
        // rounding, then 61.8, giving "61.8%".
        String levelRay = (Utils.round(koeff * 1000) / 10.0) + "%";

        double x1 = currentLine.getX1();
        double x2 = currentLine.getX2();
        double y1 = currentLine.getY1();
        double y2 = currentLine.getY2();

        // Screen slope of this ray, used in EDGE mode to find the x where the ray crosses a
        // caption baseline. It is infinite or NaN for a vertical ray.
        double lineCoeff = (y2 - y1) / (x2 - x1);

        FontMetrics fm = g2.getFontMetrics();
        int strHeight = fm.getHeight();
        double strWidth = fm.stringWidth(levelRay);
        float lineWidth = ((BasicStroke) g2.getStroke()).getLineWidth();

        // Highlighted rays are measured but get no caption.
        if (highlighted) {
            //do not paint text at highlighted
            return;
        }

        if (!shouldBeLabeled(lines, i, koeff, strHeight, strWidth)) {
            return;
        }

        AffineTransform affineTransform = g2.getTransform();
        double x;
        double y;
        // BASE rotates the text by the handle's angle. For a ray running left (x1 > x2), the text
        // ends at the start point and turns about its right end; otherwise it begins there. It is
        // then nudged 4 px along and lifted by the stroke width.
        if (nameStyle == NameStyle.BASE) {
            double theta = Math.atan(coeff);

            y = currentLine.getY1();
            AffineTransform rot;
            if (x1 > x2) {
                x = x1 - strWidth;
                rot = AffineTransform.getRotateInstance(theta, x + strWidth, y);
            } else {
                x = x1;
                rot = AffineTransform.getRotateInstance(theta, x, y);
            }
            g2.transform(rot);
            x += 4;
            y -= lineWidth;
        } else {
            // The ray leaves through the top edge. If its start is within half a text height of
            // the top, x is where the ray meets y = 0; otherwise x is where it meets y =
            // strHeight/2. The text is centred on that x with its baseline at strHeight.
            if (y2 <= 0) {
                if (y1 <= 0) {
                    return; // there is nowhere where we can label vertical line near top border
                }
                y = strHeight / 2;
                if (y > y1) {
                    x = x1 - y1 / lineCoeff - strWidth / 2;
                } else {
                    x = x2 - (y2 - y) / lineCoeff - strWidth / 2;
                }
                y = strHeight;
            } else if (y2 >= clipHeight) {
                if (y1 >= clipHeight) {
                    return;// there is nowhere where we can label vertical line near bottom border
                }
                y = clipHeight - strHeight;
                if (y < y1) {
                    x = x1 + (clipHeight - y1) / lineCoeff - strWidth / 2;
                } else {
                    x = x2 - (y2 - y) / lineCoeff - strWidth / 2;
                }
                y = clipHeight;
            } else {
                //horizontal case
                if (x1 < x2) {
                    // The ray ends at a side edge. A rightward ray's text is pulled in by its
                    // width plus 10 px, and the baseline drops half a text height so the text
                    // straddles the ray.
                    x = x2 - strWidth - 10.0;
                    y = y2;
                } else {
                    x = x2;
                    y = y2;
                }
                y += (strHeight / 2);
            }

            Color color = g2.getColor();
            // A translucent rectangle in the background colour is painted behind the text. The
            // position is clamped into the panel first: with clipWidth 800 and strWidth 40, x is
            // at most 758, and the baseline stays between strHeight and clipHeight.
            Color mat_color = UiUtils.getTransparentColor(context.getColor(context.getCommonStyleSettings().getColorSettings().getBackgroundColor()));
            g2.setColor(mat_color);
            x = Math.max(0, Math.min(x + 4, clipWidth - Utils.round(strWidth) - 2));
            y = Math.max(strHeight, Math.min(y + lineWidth, clipHeight));
            g2.fillRect(Utils.round(x) - 1, Utils.round(y) - strHeight, Utils.round(strWidth) + 2, strHeight);
            g2.setColor(color);
        }

        // The baseline is raised by the font descent. The saved transform is restored so the BASE
        // rotation does not affect later painting.
        g2.drawString(levelRay, Utils.round(x), Utils.round(y) - fm.getDescent());
        g2.setTransform(affineTransform);
    }

    /**
     * Decides whether a curve ray has room for its caption. The gap to the adjacent curve ray is
     * estimated as the ratio difference times the retracement's span across the handle direction.
     */
    private boolean shouldBeLabeled(Line2D[] lines, int i, double koeff, double strHeight, double strWidth) {
        Line2D currentLine = lines[i];
        Line2D retracementLine = lines[1];
        Line2D handleLine = lines[2];

        double x1 = currentLine.getX1();
        double y2 = currentLine.getY2();

        int clipHeight = getIndicatorPanel().getHeight();

        // tgRetracement is the retracement's screen slope. When its x extent is zero
        // (isHorizontal), the angle term falls back to sin(atan(coeff)).
        double tgRetracement = (retracementLine.getY1() - retracementLine.getY2()) / (retracementLine.getX1() - retracementLine.getX2());
        boolean isHorizontal = (retracementLine.getX1() - retracementLine.getX2() == 0);
        double cosPhi = isHorizontal ?  Math.sin(Math.atan(coeff)) : abs(coeff * tgRetracement + 1) / (sqrt(1 + (coeff * coeff)) * sqrt(1 + (tgRetracement * tgRetracement)));
        // phi is the angle between the handle and the retracement. height is the retracement
        // length projected across the handle. width is the horizontal span: the retracement's
        // horizontal projection when the handle is vertical, otherwise height divided by
        // sin(atan(|coeff|)).
        double phi = Math.acos(cosPhi);
        double length = retracementLine.getP1().distance(retracementLine.getP2());
        double height = abs(sin(phi) * length);
        double width = isVertical() ? abs(length * Math.cos(Math.atan(tgRetracement))) : abs(height / Math.sin(Math.atan(Math.abs(coeff))));

        double y = coeff * (x1 - handleLine.getX1()) + handleLine.getY1();
        // course is true when "ratio below 0.5" agrees with "handle lies above this ray's start"
        // at the start's x. In that case the next curve is the neighbour checked; otherwise the
        // previous curve is.
        boolean course = (koeff < MEDIAN_LINE_COEFF ^ y < currentLine.getY1()) == false;

        int curveNumber = i - getTrendLineCount();
        // A missing neighbour counts as ratio 0.0. The last ray (with course) and the first curve
        // ray (without course) are always labeled.
        FibonacciCurve nextCurve = curveNumber + 1 < curves.length ? curves[curveNumber + 1] : null;
        double nextCurveCoeff = nextCurve == null ? 0.0 : nextCurve.getKoeff();
        FibonacciCurve previousCurve = curveNumber - 1 >= 0 ? curves[curveNumber - 1] : null;
        double previousCurveCoeff = previousCurve == null ? 0.0 : previousCurve.getKoeff();

        // Worked case: height 100 px with ratios 0.5 and 0.618 gives a gap of 11.8 px, so a 14
        // px-high caption is refused. horizontalCondition repeats the test with caption width
        // against width.
        boolean verticalCondition = course && (i == lines.length - 1 || (strHeight < abs(koeff - nextCurveCoeff) * height)) || (!course && (i == getTrendLineCount() || (strHeight < abs(koeff - previousCurveCoeff) * height)));
        boolean horizontalCondition = course && (i == lines.length - 1 || (strWidth < abs(koeff - nextCurveCoeff) * width)) || (!course && (i == getTrendLineCount() || (strWidth < abs(koeff - previousCurveCoeff) * width)));

        switch (nameStyle) {
        case DO_NOT_SHOW:
            throw new IllegalStateException("we should not have `DO_NOT_SHOW` here.");
        case BASE:
            return verticalCondition;
        case EDGE:
            // EDGE captions at the top or bottom border sit side by side along the edge, so
            // horizontal spacing decides; side-edge captions use the vertical test.
            if (y2 <= 0 || y2 >= clipHeight) {
                return horizontalCondition;
            }
            return verticalCondition;
        default:
            throw new IllegalStateException("we should not be here");
        }
    }

    @Override
    protected Line2D[] calculateLines(Point2D beginP, Point2D nextP, Point2D endP, boolean isModificate) {
        Line2D[] res;
        // With only two anchors placed, endP is null and just the begin-to-next segment is
        // returned.
        if (endP != null) {
            // pointC is the midpoint of the last two anchors; the handle passes through it. Its
            // chart-space version feeds calculateLineWithRay.
            Point2D pointC = new Point2D.Double((nextP.getX() + endP.getX()) / 2, (nextP.getY() + endP.getY()) / 2);
            ChartingPoint chatrPointC = DrawingUtil.translatePoint(getBasedOn(), context, pointC);

            // Infinite or NaN when next and end share an x; the height == 0 branch below then
            // avoids using it.
            double retracementCoeff = (nextP.getY() - endP.getY()) / (nextP.getX() - endP.getX());

            res = new Line2D[curves.length + getTrendLineCount()];
            res[0] = new Line2D.Double(beginP.getX(), beginP.getY(), nextP.getX(), nextP.getY());
            res[1] = new Line2D.Double(nextP.getX(), nextP.getY(), endP.getX(), endP.getY());

            int clipWidth = getIndicatorPanel().getWidth();
            int clipHeight = getIndicatorPanel().getHeight();

            // The direction from the begin anchor toward pointC decides which panel edge the rays
            // run to.
            boolean horizontalCourse = beginP.getX() < pointC.getX();
            boolean verticalCourse = beginP.getY() < pointC.getY();

            // As named, height holds the x difference and width the y difference. A curve ray
            // starts at endP.x - koeff*height, a fraction koeff of the way back along the
            // retracement. For example, next.x 100, end.x 300 and koeff 0.25 give x1 = 250; koeff
            // 0.5 lands on pointC.
            double height = endP.getX() - nextP.getX();
            double width = endP.getY() - nextP.getY();

            Point2D centralLineStart = new Point2D.Double();
            switch (calculationMode) {
            case STANDARD:
                centralLineStart = beginP;
                break;
            case SCHIFF:
                centralLineStart.setLocation((beginP.getX() + nextP.getX()) / 2, (beginP.getY() + nextP.getY()) / 2);
                break;
            case MODIFIED_SCHIFF:
                centralLineStart.setLocation(beginP.getX(), (beginP.getY() + nextP.getY()) / 2);
                break;
            }

            // Example: a slope of 0.0005 becomes 0 (flat), 1500 becomes infinite, and a start with
            // the same x as pointC gives an infinite or NaN slope. isVertical treats all of these
            // as vertical.
            coeff = (pointC.getY() - centralLineStart.getY()) / (pointC.getX() - centralLineStart.getX());
            if (Math.abs(coeff) < 0.001) {
                coeff = 0.0;
            } else if (abs(coeff) > 999) {
                coeff = Double.POSITIVE_INFINITY;
            }

            ChartingPoint chartingCentralStart = DrawingUtil.translatePoint(getBasedOn(), context, centralLineStart);

            // Vertical handle: the handle and curve rays run straight to the top or bottom border,
            // depending on verticalCourse.
            if (isVertical()) {
                res[2] = new Line2D.Double(centralLineStart.getX(), centralLineStart.getY(), centralLineStart.getX(), verticalCourse ? clipHeight : 0);

                for (int i = 0; i < getCurves().length; i++) {
                    double koeff = getCurves()[i].getKoeff();

                    double x1 = (endP.getX() - (koeff * height));
                    double y1 = (x1 - endP.getX()) * retracementCoeff + endP.getY();

                    double y2 = verticalCourse ? clipHeight : 0;

                    res[i + getTrendLineCount()] = new Line2D.Double(x1, y1, x1, y2);
                }
            } else {
                // The point pairs and the two boolean flags are passed in swapped order when the
                // handle runs leftward.
                res[2] = horizontalCourse
                         ? DrawingUtil.calculateLineWithRay(context, getBasedOn().getYModel(), chartingCentralStart, chatrPointC, centralLineStart, pointC, false, true, clipWidth, clipHeight)
                         : DrawingUtil.calculateLineWithRay(context, getBasedOn().getYModel(), chatrPointC, chartingCentralStart, pointC, centralLineStart, true, false, clipWidth, clipHeight);

                for (int i = 0; i < getCurves().length; i++) {
                    double koeff = getCurves()[i].getKoeff();

                    double x1;
                    double y1;
                    double x2;
                    double y2;
                    // When next and end share an x, the curve start is offset along y by
                    // koeff*width at end's x. In both branches the ray then runs to the side
                    // border with the handle's slope.
                    if (height != 0) {
                        x1 = (endP.getX() - (koeff * height));
                        y1 = (x1 - endP.getX()) * retracementCoeff + endP.getY();

                        x2 = horizontalCourse ? clipWidth : 0;
                        y2 = (x2 - x1) * coeff + y1;
                    } else {
                        y1 = (endP.getY() - (koeff * width));
                        x1 = endP.getX();

                        x2 = horizontalCourse ? clipWidth : 0;
                        y2 = (x2 - x1) * coeff + y1;
                    }
                    res[i + getTrendLineCount()] = new Line2D.Double(x1, y1, x2, y2);
                }
            }
        } else {
            res = new Line2D[]{new Line2D.Double(beginP, nextP)};
        }
        return res;
    }

    private boolean isVertical() {
        // NaN arises when pointC coincides with the handle start (0/0).
        return Double.isInfinite(coeff) || Double.isNaN(coeff);
    }

    /*
       Overridden to give the pitchfork curves their own caption.
    */
    @Override
    @ParameterMode(getFieldKey = "Pitchfork")
    public void setCurves(FibonacciCurve ... curves) {
        super.setCurves(curves);
    }

    @CanBeDefault
    public Curve getRetracementCurve() {
        return retracementCurve;
    }

    @CanBeDefault
    public Curve getHandleCurve() {
        return handleCurve;
    }

    @Override
    public Curve getExtensionCurve() {
        //  Extension curve is not used.
        return null;
    }

    @ParameterMode(getTitleKey = "RetracementCurve")
    public void setRetracementCurve(Curve retracementCurve) {
        this.retracementCurve = retracementCurve;
    }

    @ParameterMode(getTitleKey = "HandleCurve")
    public void setHandleCurve(Curve handleCurve) {
        this.handleCurve = handleCurve;
    }

    @Override
    public PriceLevel.NameStyle getPriceStyle() {
        return PriceLevel.NameStyle.DO_NOT_SHOW;
    }

    @Override
    @ParameterMode(isHide = true)
    public void setPriceStyle(PriceLevel.NameStyle priceStyle) {
        //Do nothing for this drawing
    }

    @Override
    @ParameterMode(isHide = true)
    public void setCoeffStyle(PriceLevel.NameStyle style) {
        //Do nothing for this drawing
    }

    public NameStyle getNameStyle() {
        return nameStyle;
    }

    @ParameterMode(getTitleKey = "Show coefficients:")
    public void setNameStyle(NameStyle nameStyle) {
        this.nameStyle = nameStyle;
    }

    @CanBeDefault
    public CalculationMode getCalculationMode() {
        return calculationMode;
    }

    @ParameterMode(getTitleKey = "Mode:")
    public void setCalculationMode(CalculationMode calculationMode) {
        this.calculationMode = calculationMode;
    }

    @Override
    @ParameterMode(isHide = true)
    public void setAutoExtend(boolean autoExtend) {
        // pitchfork can't be autoextended
        return;
    }

    @Override
    public boolean supportRightRay() {
        return false;
    }

    @Override
    public boolean supportLeftRay() {
        return false;
    }

    @Override
    protected String getFullLevelCaption(int i) {
        // Labels don't correspond to price levels, so only the percent caption is used.
        return getLevelPercentCaption(i);
    }

    @Override
    public boolean isAlertCreationAllowed() {
        // An alert needs all of the following: a non-vertical handle, no anchor before the period
        // start, at least one cached curve ray (index 3) that heads rightward, and the mouse over
        // the handle or a curve.
        if (isVertical()) {
            return false;
        }
        if (DrawingUtil.atLeastOnePointBeforeTimePeriodStart(context, begin, end, middle)) {
            return false;
        }
        Line2D[] curveCache = getCurveCache();
        int curvesCacheFirstCurveIdx = TREND_LINE_COUNT;
        if (curveCache.length < curvesCacheFirstCurveIdx + 1) {
            return false;
        }
        Line2D firstCurve = curveCache[curvesCacheFirstCurveIdx];
        if (firstCurve.getP2().getX() < firstCurve.getP1().getX()) {
            return false;
        }
        // The handle (index 2) is the median line, which getAlertData can target without a curve.
        if (getLineUnderMouseIndex() == Line.HANDLE.id) {
            return true;
        }
        return getCurveUnderMouse() != null;
    }

    @Override
    public DrawingAlertCreationData getAlertData() {
        // Callers are expected to have checked isAlertCreationAllowed, which rejects vertical
        // handles.
        assert !isVertical();
        FibonacciCurve curveUnderMouse = getCurveUnderMouse();
        double koeff;
        String curveName;
        if (curveUnderMouse != null) {
            koeff = curveUnderMouse.getKoeff();
            curveName = curveUnderMouse.getCurveName();
        } else {
            //only median line is not set as Fibonacci curve.
            koeff = MEDIAN_LINE_COEFF;
            curveName = MEDIAN_LINE_NAME;
        }

        // Inclined handle: the curve start is recomputed on the retracement from the end and
        // middle anchors, as calculateLines does. The second point is halfway from it to the
        // panel's right edge (x1 200 with width 800 gives x2 500), and both points are turned into
        // chart points.
        if (!TosMath.isZero(coeff)) {
            Point2D endPoint = DrawingUtil.translatePoint2DBack(getContext(), getYAxis(), end);
            Point2D middlePoint = DrawingUtil.translatePoint2DBack(getContext(), getYAxis(), middle);
            double retracementCoeff = (middlePoint.getY() - endPoint.getY()) / (middlePoint.getX() - endPoint.getX());
            double height = endPoint.getX() - middlePoint.getX();
            double x1 = endPoint.getX() - (koeff * height);
            double y1 = (x1 - endPoint.getX()) * retracementCoeff + endPoint.getY();
            double x2 = (getIndicatorPanel().getWidth() + x1) / 2;
            double y2 = (x2 - x1) * coeff + y1;
            ChartingPoint curveBegin = DrawingUtil.translatePoint(getBasedOn(), getContext(), new Point2D.Double(x1, y1));
            ChartingPoint curveEnd = DrawingUtil.translatePoint(getBasedOn(), getContext(), new Point2D.Double(x2, y2));

            return DrawingAlertDataCalculator.createAlertDataForInclined(getContext(), getName(), curveName, curveBegin, curveEnd);
        }

        // A flat handle needs only a price: end 110, middle 100 and ratio 0.5 give 105.
        double priceDelta = end.getValue() - middle.getValue();
        double price = end.getValue() - koeff * priceDelta;
        return DrawingAlertDataCalculator.createAlertDataForHorizontal(getContext(), getName(), curveName, price);
    }
}
