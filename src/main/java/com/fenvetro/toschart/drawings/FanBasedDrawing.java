package com.fenvetro.toschart.drawings;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Slot 0 of the line array is the begin–end trendline and slot i + 1 is the fan line for
 * curves[i].
 */
public abstract class FanBasedDrawing<C extends CoefficientCurve> extends LinesGroupDrawing<C> {

    protected FanBasedDrawing() {
    }

    protected FanBasedDrawing(String uuid) {
        super(uuid);
    }

    @Override
    public void initDefaults() {
        @SuppressWarnings("unchecked")
        FanBasedDrawing<C> defaultDrawing = (FanBasedDrawing<C>) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null)
            return;

        trendlineCurve = defaultDrawing.getTrendlineCurve();
        curves = defaultDrawing.copyCurves();
    }

    /**
     * This method should return dy/dx.
     *
     * @param begin        chart of the beginning of the line
     * @param end          chart coords of the end of the line
     * @param curve        fibonacci curve, percent to which this method should calculate
     * @return dy/dx
     */
    protected abstract double getLineCoefficient(Point2D begin, Point2D end, C curve);

    @Override
    public Line2D[] calculateLines(Point2D begin, Point2D end, JComponent host, boolean isModificate) {
        Line2D[] res = new Line2D[curves.length + 1];
        res[0] = new Line2D.Double(begin, end);

        Point2D internalBegin = begin;
        Point2D internalEnd = end;
        // Fan lines always start at the left-most point and run right, whichever point was placed
        // first.
        if (begin.getX() > end.getX()) {
            internalBegin = end;
            internalEnd = begin;
        }

        // Adds one average bar step past the host width so line ends land beyond the right edge.
        double clipWidth = host.getWidth() + context.getBaseModel().getAverageStep();

        for (int i = 0; i < curves.length; i++) {
            // Equal x would make the slope divide by zero, so every fan line is drawn vertical
            // instead.
            if (internalBegin.getX() != internalEnd.getX()) {
                // Example: begin (100, 200), coefficient -0.5 and clipWidth 800 give y = -0.5 *
                // 700 + 200 = -150.
                double y = getLineCoefficient(internalBegin, internalEnd, curves[i]) *
                    (clipWidth - internalBegin.getX()) +
                    internalBegin.getY();
                res[i + 1] = new Line2D.Double(internalBegin.getX(), internalBegin.getY(), clipWidth, y);
            } else {
                res[i + 1] = new Line2D.Double(internalBegin.getX(), internalBegin.getY(),
                    internalBegin.getX(), internalEnd.getY() >= internalBegin.getY() ? clipWidth : 0);
            }
        }
        return res;
    }

    @Override
    protected Direction getLinesDirection(Line2D line) {
        // start of the drawing is fixed, yBegin is less or equals yEnd
        return line.getY2() - line.getY1() > 0 ? Direction.TOP_DOWN : Direction.BOTTOM_UP;
    }
}
