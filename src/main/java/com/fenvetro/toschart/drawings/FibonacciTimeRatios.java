package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.model.ChartingPoint;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Fibonacci Time Ratios: a trend line from begin to end and one vertical line per Fibonacci
 * coefficient, at the begin (or end) time plus the begin-to-end distance times the coefficient.
 * The distance is measured in bars (screen x) or in time. The lines span the trend's height, or
 * reach the top and bottom of the subgraph when extended; each may show its coefficient and date
 * at the upper or lower edge.
 */
public class FibonacciTimeRatios extends LinesGroupDrawing<FibonacciCurve> implements VerticalRaysActionsExecutor {

    /**
     * Time of each level line, filled when the lines are calculated.
     */
    protected long[] timeLevels = new long[0];
    /**
     * Hit bounds of the trend and level lines, filled when the lines are calculated.
     */
    protected Rectangle bounds;

    private boolean upperRay = true;
    private boolean lowerRay = true;
    private boolean startLevelsFromBeginPoint = true;
    private boolean timeBasedCalculation;
    private NameStyleVertical nameStyle = NameStyleVertical.LOWER_EDGE;
    private NameStyleVertical dateStyle = NameStyleVertical.UPPER_EDGE;

    public FibonacciTimeRatios() {
    }

    public FibonacciTimeRatios(String uuid) {
        super(uuid);
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        // A source of another type contributes only the base state.
        if (!(drawing instanceof FibonacciTimeRatios)) {
            return;
        }
        FibonacciTimeRatios ratios = (FibonacciTimeRatios) drawing;
        upperRay = ratios.upperRay;
        lowerRay = ratios.lowerRay;
        startLevelsFromBeginPoint = ratios.startLevelsFromBeginPoint;
        timeBasedCalculation = ratios.timeBasedCalculation;
        nameStyle = ratios.nameStyle;
        dateStyle = ratios.dateStyle;
        // The trend line and curves get new copies rather than sharing the source's objects.
        trendlineCurve = new Curve(ratios.trendlineCurve);
        curves = ratios.copyCurves();
    }

    @Override
    public FibonacciCurve[] copyCurves() {
        return copyCurves(curves);
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        FibonacciTimeRatios defaultDrawing = (FibonacciTimeRatios) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null) {
            return;
        }
        upperRay = defaultDrawing.upperRay;
        lowerRay = defaultDrawing.lowerRay;
        startLevelsFromBeginPoint = defaultDrawing.startLevelsFromBeginPoint;
        timeBasedCalculation = defaultDrawing.timeBasedCalculation;
        nameStyle = defaultDrawing.nameStyle;
        dateStyle = defaultDrawing.dateStyle;
    }

    /**
     * Line 0 is the trend line; line i + 1 is the level of curve i.
     */
    @Override
    protected Line2D[] calculateLines(Point2D beginP, Point2D endP, JComponent host, boolean isModificate) {
        Line2D[] res = new Line2D[getCurves().length + getTrendLineCount()];
        timeLevels = new long[getCurves().length];
        res[0] = new Line2D.Double(beginP.getX(), beginP.getY(), endP.getX(), endP.getY());

        double minX = Math.min(beginP.getX(), endP.getX());
        double maxX = Math.max(beginP.getX(), endP.getX());
        double y1 = isUpperRay() ? 0 : Math.min(beginP.getY(), endP.getY());
        double y2 = isLowerRay() ? host.getHeight() : Math.max(beginP.getY(), endP.getY());
        double minY = Math.min(y1, Math.min(beginP.getY(), endP.getY()));
        double maxY = Math.max(y2, Math.max(beginP.getY(), endP.getY()));

        Point2D startP = startLevelsFromBeginPoint ? beginP : endP;
        if (isTimeBasedCalculation()) {
            ChartingPoint chpBegin;
            ChartingPoint chpEnd;
            // While dragging, the begin and end fields still hold the old positions, so the times
            // come from the screen points being previewed.
            if (isModificate) {
                chpBegin = DrawingUtil.translatePoint(getBasedOn(), context, beginP);
                chpEnd = DrawingUtil.translatePoint(getBasedOn(), context, endP);
            } else {
                chpBegin = begin;
                chpEnd = end;
            }
            long startTime = startLevelsFromBeginPoint ? chpBegin.getTime() : chpEnd.getTime();
            long trendWidth = chpEnd.getTime() - chpBegin.getTime();
            for (int i = 0; i < getCurves().length; i++) {
                // Example: begin 0, end 100, koeff 0.618 gives a level at time 61.
                long levelTime = (long) (startTime + trendWidth * getCurves()[i].getKoeff());
                timeLevels[i] = levelTime;
                int x = DrawingUtil.translateTimeBack(context, levelTime);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                res[i + getTrendLineCount()] = new Line2D.Double(x, y1, x, y2);
            }
        } else {
            // Bar-based: levels are offset in screen x, and their times are read back from x.
            double trendWidth = endP.getX() - beginP.getX();
            for (int i = 0; i < getCurves().length; i++) {
                double x = startP.getX() + trendWidth * getCurves()[i].getKoeff();
                timeLevels[i] = DrawingUtil.getTime(context, x);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                res[i + getTrendLineCount()] = new Line2D.Double(x, y1, x, y2);
            }
        }
        // The bounds cover both points and every level line, padded by 4 px on each side.
        bounds = new Rectangle((int) (minX - 4), (int) (minY - 4), (int) (maxX - minX) + 8, (int) (maxY - minY) + 8);
        return res;
    }

    /**
     * Draws the coefficient and the date of level line k at the edges their styles name; the
     * highlighted overlay gets no captions, as they are already drawn beneath it.
     */
    @Override
    protected void createPercentCaption(boolean highlighted, boolean selectEnds, Line2D[] lines, int k, Graphics2D g2) {
        if (highlighted) {
            return;
        }
        if (nameStyle == NameStyleVertical.DO_NOT_SHOW && dateStyle == NameStyleVertical.DO_NOT_SHOW) {
            return;
        }
        Line2D line = lines[k];
        JComponent host = getIndicatorPanel();
        // Lines wholly left or right of the panel get no captions.
        if (line.getX1() < 0 || line.getX1() > host.getWidth()) {
            return;
        }
        String coefficient = getLevelPercentCaption(k).trim();
        String date = getLevelDateCaption(k);
        String upperLabel = null;
        String lowerLabel = null;
        if (nameStyle == NameStyleVertical.UPPER_EDGE) {
            upperLabel = coefficient;
        } else if (nameStyle == NameStyleVertical.LOWER_EDGE) {
            lowerLabel = coefficient;
        }
        // When coefficient and date share an edge, they read "coefficient (date)".
        if (dateStyle == NameStyleVertical.UPPER_EDGE) {
            upperLabel = upperLabel != null ? upperLabel + " (" + date + ")" : date;
        } else if (dateStyle == NameStyleVertical.LOWER_EDGE) {
            lowerLabel = lowerLabel != null ? lowerLabel + " (" + date + ")" : date;
        }
        DrawingUtil.drawVerticalLineLabels(g2, host, line, upperLabel, lowerLabel);
    }

    /**
     * The formatted time of level line k.
     */
    protected String getLevelDateCaption(int k) {
        int level = k - getTrendLineCount();
        if (level < 0 || level >= timeLevels.length) {
            return "";
        }
        ChartingPoint point = new ChartingPoint(timeLevels[level], 0);
        return DrawingUtil.getFormattedChartingPoints(new ChartingPoint[]{point}, context)[0];
    }

    @Override
    protected String getFullLevelCaption(int k) {
        return getLevelPercentCaption(k) + getLevelDateCaption(k);
    }

    @Override
    protected Direction getLinesDirection(Line2D firstLine) {
        return firstLine.getX2() >= firstLine.getX1() ? Direction.LEFT_TO_RIGHT : Direction.RIGHT_TO_LEFT;
    }

    @Override
    protected Rectangle getBounds() {
        // There are no bounds until both points are defined and the lines are calculated.
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end) || getCurveCache().length == 0) {
            return null;
        }
        return bounds;
    }

    @Override
    protected boolean isTrendLine(int i) {
        return i == 0;
    }

    @Override
    protected int getTrendLineCount() {
        return 1;
    }

    @Override
    @CanBeDefault
    @ParameterMode(order = 4, keyTrue = "On", keyFalse = "Off")
    public boolean isUpperRay() {
        return upperRay;
    }

    @Override
    @ParameterMode(getTitleKey = "Upward extension:")
    public void setUpperRay(boolean upperRay) {
        this.upperRay = upperRay;
    }

    @Override
    @CanBeDefault
    @ParameterMode(order = 5, keyTrue = "On", keyFalse = "Off")
    public boolean isLowerRay() {
        return lowerRay;
    }

    @Override
    @ParameterMode(getTitleKey = "Downward extension:")
    public void setLowerRay(boolean lowerRay) {
        this.lowerRay = lowerRay;
    }

    @Override
    public void afterRayChanged() {
        // Ray flags change the height of the level lines, so the modification-finished handling is
        // rerun.
        afterFinishModification();
    }

    @CanBeDefault
    @ParameterMode(order = 6, keyTrue = "Begin point", keyFalse = "End point")
    public boolean isStartLevelsFromBeginPoint() {
        return startLevelsFromBeginPoint;
    }

    @ParameterMode(getTitleKey = "Start ratio:")
    public void setStartLevelsFromBeginPoint(boolean startLevelsFromBeginPoint) {
        this.startLevelsFromBeginPoint = startLevelsFromBeginPoint;
    }

    @CanBeDefault
    @ParameterMode(order = 7, keyTrue = "Time", keyFalse = "Bars")
    public boolean isTimeBasedCalculation() {
        return timeBasedCalculation;
    }

    @ParameterMode(getTitleKey = "Calculate ratios by:")
    public void setTimeBasedCalculation(boolean timeBasedCalculation) {
        this.timeBasedCalculation = timeBasedCalculation;
    }

    @CanBeDefault
    @ParameterMode(order = 8)
    public NameStyleVertical getNameStyle() {
        return nameStyle;
    }

    @ParameterMode(getTitleKey = "Show coefficients:")
    public void setNameStyle(NameStyleVertical nameStyle) {
        this.nameStyle = nameStyle;
    }

    @CanBeDefault
    @ParameterMode(order = 9)
    public NameStyleVertical getDateStyle() {
        return dateStyle;
    }

    @ParameterMode(getTitleKey = "Show date:")
    public void setDateStyle(NameStyleVertical dateStyle) {
        this.dateStyle = dateStyle;
    }

    @Deprecated
    public NameStyleVertical getStyle() {
        return nameStyle;
    }

    /**
     * Sets both the coefficient and the date style to the same value.
     */
    @Deprecated
    @ParameterMode(isHide = true)
    public void setStyle(NameStyleVertical style) {
        this.nameStyle = style;
        this.dateStyle = style;
    }
}
