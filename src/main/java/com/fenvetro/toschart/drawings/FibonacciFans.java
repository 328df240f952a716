/*
 * Draws a Fibonacci fan. It shows the trend line plus one ray per level, drawn from the left
 * anchor through a level point above or below the right anchor. That point sits at the level's
 * fraction of the vertical distance between the anchors. FanBasedDrawing.calculateLines extends
 * each ray to the host's right edge using getLineCoefficient. getAlertData rebuilds the ray of the
 * level under the mouse in chart time and price.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class FibonacciFans extends FanBasedDrawing<FibonacciCurve> {
    public FibonacciFans() {
    }

    public FibonacciFans(String uuid) {
        super(uuid);
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof FibonacciFans))
            return;

        FibonacciFans fibonacciFans = (FibonacciFans)drawing;
        this.trendlineCurve = new Curve(fibonacciFans.trendlineCurve);
        this.curves = copyCurves(fibonacciFans.curves);
    }

    @Override
    protected void createPercentCaption(boolean highlighted, boolean select_ends, Line2D[] lines, int i, Graphics2D g2) {
        //This override disable percent labels on drawing.
    }

    @Override
    public void initDefaults() {
        FibonacciFans defaultDrawing = (FibonacciFans) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null)
            return;

        trendlineCurve = defaultDrawing.getTrendlineCurve();
        curves = defaultDrawing.copyCurves();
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
    protected double getLineCoefficient(Point2D begin, Point2D end, FibonacciCurve curve) {
        Point2D point = new Point2D.Double(end.getX(), end.getY() - (end.getY() - begin.getY()) * curve.getKoeff());
        return (begin.getY() - point.getY()) / (begin.getX() - point.getX());
    }

    @Override
    protected Rectangle getBounds() {
        if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end))
            return null;

        YAxisModel yModel = getBasedOn().getYModel();

        Point begP = DrawingUtil.translatePointBack(context, yModel, begin);
        Point endP = DrawingUtil.translatePointBack(context, yModel, end);

        if (begP.x <= endP.x) {
            return new Rectangle(Utils.round(begP.x - 4.0), 0, Integer.MAX_VALUE / 10, Integer.MAX_VALUE / 10);
        } else {
            return new Rectangle(Utils.round(endP.x - 4.0), 0, Integer.MAX_VALUE / 10, Integer.MAX_VALUE / 10);
        }
    }

    @Deprecated
    public void setTrendline_curve(Curve trendlineCurve) {
        setTrendlineCurve(trendlineCurve);
    }

    @Override
    public boolean isAlertCreationAllowed() {
        if (begin.getTime() == end.getTime())
            return false;

        if (DrawingUtil.atLeastOnePointBeforeTimePeriodStart(getContext(), begin, end))
            return false;

        return this.getCurveUnderMouse() != null;
    }

    @Override
    public DrawingAlertCreationData getAlertData() {
        FibonacciCurve curveUnderMouse = this.getCurveUnderMouse();

        if (curveUnderMouse == null)
            return null;

        // actualBegin ends up the later-time point unless both times are equal.
        boolean inverse = begin.getTime() < end.getTime(); //align order from previous to next time

        ChartingPoint actualBegin = inverse ? end : begin;
        ChartingPoint actualEnd = inverse ? begin : end;

        double priceDelta = actualBegin.getValue() - actualEnd.getValue();

        // The level point at the later time matches getLineCoefficient. Example: later value 80,
        // earlier value 100 and koeff 0.382 give 80 + 20 * 0.382 = 87.64. The alert line runs from
        // the earlier point to it.
        ChartingPoint curveEnd = new ChartingPoint(actualBegin.getTime(), actualBegin.getValue() - priceDelta * curveUnderMouse.getKoeff());

        return DrawingAlertDataCalculator.createAlertDataForInclined(getContext(), this.getName(), curveUnderMouse.getCurveName(), actualEnd, curveEnd);
    }

    @Override
    public FibonacciCurve[] copyCurves() {
       return copyCurves(this.curves);
    }
}
