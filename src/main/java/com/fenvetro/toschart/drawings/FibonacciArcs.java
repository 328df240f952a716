/*
 * Draws Fibonacci arcs: a trend line between the two anchors, plus one ellipse per level. Each
 * ellipse is centred on the end point, and its radius is the trend line's length times the level
 * coefficient. calculateArcs puts the trend line at index 0 and level i at index i + 1. paintArcs
 * and isMouseOver walk that same layout, mapping shape i to curves[i - 1]. isMouseOver stores the
 * level it hits in curveUnderMouse, and getCurveUnderMouse reports it until the next hover test.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import javax.swing.JComponent;

public class FibonacciArcs extends ArcBasedDrawing {
    /**
     * Stroke allowance: the full value widens the clip used to cut ellipses, and the value minus
     * one pads getBounds and the hover band.
     */
    private static final int MAX_STROKE_WIDTH = 5;
    /**
     * Filled in order with the drawing type name, drawing name, start value, start point text, end
     * value, end point text and level percentage.
     */
    private static final String TOOLTIP = LocalizerHook
        .getString_u(
            "toschart.drawings.FibonacciArcs.Tooltip",
            "%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s<br>Level: %7$s");

    private FibonacciCurve[] curves;
    private Curve trendlineCurve;

    /**
     * Level hit by the latest isMouseOver call; null after a miss or when the trend line or an
     * active point matched first.
     */
    private FibonacciCurve curveUnderMouse;

    public FibonacciArcs() {
    }

    public FibonacciArcs(String uuid) {
        super(uuid);
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof FibonacciArcs))
            return;

        FibonacciArcs arcs = (FibonacciArcs) drawing;
        this.trendlineCurve = new Curve(arcs.trendlineCurve);
        this.curves = copyCurves(arcs.curves);
    }

    @Override
    public void initDefaults() {
        FibonacciArcs defaultDrawing = (FibonacciArcs) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null)
            return;

        trendlineCurve = defaultDrawing.getTrendlineCurve();
        curves = defaultDrawing.getCurves();
    }

    @Override
    public void paintArcs(Graphics2D g2, Shape[] arcs, boolean select_ends, boolean highlighted) {
        // Ellipses not fully inside the clip are cut to a slightly extended clip area before drawing
        Rectangle2D graphicBounds = g2.getClipBounds();
        // Cutting to a clip grown by MAX_STROKE_WIDTH on each side keeps the straight edges the
        // intersection adds out of view.
        Area extendedGraphicBounds = new Area(
            new Rectangle2D.Double(graphicBounds.getX() - MAX_STROKE_WIDTH, graphicBounds.getY() - MAX_STROKE_WIDTH,
                graphicBounds.getWidth() + 2 * MAX_STROKE_WIDTH,
                graphicBounds.getHeight() + 2 * MAX_STROKE_WIDTH));
        for(int i = 0; i < arcs.length; i++) {
            if (isTrendLine(i))
                paintTrendLine(g2, highlighted, arcs, i, select_ends, trendlineCurve);
            else {
                if(!curves[i - 1].isHidden()) {
                    Ellipse2D arc = (Ellipse2D)arcs[i];

                    if(graphicBounds.intersects(arc.getBounds())) {
                        g2.setStroke(curves[i - 1].getStroke(highlighted));
                        // Passive mode uses each level's own colour; otherwise all levels share
                        // the modification colour.
                        g2.setColor(takeController().isPassiveMode() ?
                                curves[i - 1].getColor(context) :
                                context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
                        Area ellipse = new Area(arc);
                        if (!graphicBounds.contains(ellipse.getBounds()))
                            ellipse.intersect(extendedGraphicBounds);
                        g2.draw(ellipse);
                    }
                }
            }
        }
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        // Cleared first so any early return leaves no stale level behind.
        curveUnderMouse = null;
        if (isHiddenZ())
            return false;

        if (isOverActivePoint(point))
            return true;

        Rectangle bounds = getBounds();

        if (bounds != null) {
            // Null bounds (an undefined anchor) or a point outside them means no hit.
            if (bounds.contains(point)) {
                Shape[] arcs = getShapesCache();
                for(int i = 0; i < arcs.length; i++) {
                    // The trend line at index 0 is tested before the levels, and the first level
                    // hit in array order wins.
                    if (isTrendLine(i)) {
                        if (isMouseOnTrendLine(arcs, i, point, trendlineCurve))
                            return true;
                    } else {
                        if(!curves[i - 1].isHidden()) {
                            Ellipse2D circle = (Ellipse2D) arcs[i];

                            // Tolerance on each side of the arc, e.g. 4 + 2 = 6 pixels for a level
                            // of width 2.
                            double previousCurveWidth = MAX_STROKE_WIDTH - 1.0 + curves[i - 1].getWidth();
                            Ellipse2D innerBorder = new Ellipse2D.Double(circle.getX() - previousCurveWidth,
                                    circle.getY() - previousCurveWidth,
                                    circle.getWidth() + 2 * previousCurveWidth,
                                    circle.getHeight() + 2 * previousCurveWidth);
                            Ellipse2D outerBorder = new Ellipse2D.Double(circle.getX() + previousCurveWidth,
                                    circle.getY() + previousCurveWidth,
                                    circle.getWidth() - 2 * previousCurveWidth,
                                    circle.getHeight() - 2 * previousCurveWidth);
                            // innerBorder is the grown ellipse and outerBorder the shrunk one, so
                            // only the ring around the arc counts, not the whole disc.
                            if (innerBorder.contains(point) && !outerBorder.contains(point)) {
                                String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(
                                    new ChartingPoint[]{begin, end}, context);
                                String drawingClass = DrawingStorage.getDrawingName(getClass());
                                String startStr = ChartNumberFormatHelper.formatValue(begin.getValue(), this);
                                String endStr = ChartNumberFormatHelper.formatValue(end.getValue(), this);
                                // Percentage, e.g. coefficient 0.618 gives 61.8.
                                String level = ChartNumberFormatHelper.formatValue(curves[i - 1].getKoeff() * 100, this);
                                assignTooltip(
                                    HtmlUtils.wrapHtml(
                                        String.format(TOOLTIP, drawingClass, getName(),
                                            startStr, formattedPoints[0], endStr,
                                            formattedPoints[1], level)));
                                curveUnderMouse = curves[i - 1];
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    private static boolean isTrendLine(int i) {
        return i == 0;
    }

    @Override
    public Shape[] calculateArcs(Point2D begin, Point2D end) {
        Shape[] res = new Shape[curves.length + 1];
        res[0] = new Line2D.Double(begin.getX(), begin.getY(), end.getX(), end.getY());

        double xKoeff = getXAspectCoeff();
        double yKoeff = getYAspectCoeff();

        Point2D tmpBegin = new Point2D.Double(begin.getX() / xKoeff, begin.getY() / yKoeff);
        Point2D tmpEnd = new Point2D.Double(end.getX() / xKoeff, end.getY() / yKoeff);

        double length = Math.sqrt((tmpEnd.getX() - tmpBegin.getX()) * (tmpEnd.getX() - tmpBegin.getX()) +
            (tmpEnd.getY() - tmpBegin.getY()) * (tmpEnd.getY() - tmpBegin.getY()));

        for (int i = 0; i < curves.length; i++) {
            double radius = length * curves[i].getKoeff();
            res[i + 1] = new Ellipse2D.Double(
                end.getX() - radius * xKoeff,
                end.getY() - radius * yKoeff,
                2 * radius * xKoeff,
                2 * radius * yKoeff);
        }

        return res;
    }

    @Override
    protected Rectangle getBounds() {
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end))
            return null;

        YAxisModel yModel = getBasedOn().getYModel();

        Point2D begP = DrawingUtil.translatePoint2DBack(context, yModel, begin);
        Point2D endP = DrawingUtil.translatePoint2DBack(context, yModel, end);

        double xKoeff = getXAspectCoeff();
        double yKoeff = getYAspectCoeff();

        begP.setLocation(begP.getX() / xKoeff, begP.getY() / yKoeff);
        endP.setLocation(endP.getX() / xKoeff, endP.getY() / yKoeff);

        double curvesKoeff = curves.length > 0 ? curves[curves.length - 1].getKoeff() : 0;

        int radius = Utils.round(Math.sqrt((endP.getX() - begP.getX()) * (endP.getX() - begP.getX()) +
            (endP.getY() - begP.getY()) * (endP.getY() - begP.getY())) * curvesKoeff);

        int x1 = Utils.round(Math.min(begP.getX(), endP.getX() - radius) * xKoeff - (MAX_STROKE_WIDTH - 1));
        int y1 = Utils.round(Math.min(begP.getY(), endP.getY() - radius) * yKoeff - (MAX_STROKE_WIDTH - 1));

        int width = Utils.round(
            (Math.max(Math.abs(endP.getX() - begP.getX()), radius) + radius) * xKoeff + 2 * (MAX_STROKE_WIDTH - 1));
        int height = Utils
            .round((Math.max(Math.abs(endP.getY() - begP.getY()), radius) + radius) * yKoeff + 2 * (MAX_STROKE_WIDTH - 1));

        return new Rectangle(x1, y1, width, height);
    }

    @CanBeDefault
    public Curve getTrendlineCurve() {
        return trendlineCurve;
    }

    @ParameterMode(getTitleKey = "Trendline curve")
    public void setTrendlineCurve(Curve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
    }

    @Deprecated
    public void setTrendline_curve(Curve trendlineCurve) {
        setTrendlineCurve(trendlineCurve);
    }

    @CanBeDefault
    public FibonacciCurve[] getCurves() {
        return curves;
    }

    @ParameterMode(canBeNegative = false)
    public void setCurves(FibonacciCurve... curves) {
        Arrays.sort(curves);
        this.curves = curves;
    }

    @Override
    public FibonacciCurve getCurveUnderMouse() {
        return curveUnderMouse;
    }
}
