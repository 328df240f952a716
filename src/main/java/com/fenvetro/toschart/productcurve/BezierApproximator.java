/*
 * Turns a polyline into a smooth path of cubic Bezier curves that pass through every point. For
 * each point, controlSegments builds a short tangent segment: its first end is the incoming handle
 * and its second end is the outgoing handle. The end points get zero-length segments. The power
 * setting, from 2 to 20, controls how long the handles are. approximate joins consecutive points
 * using the handles from these segments.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.facade.productcurve.Approximator;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class BezierApproximator extends Approximator {

    private final static int BEZIER_MAX_POWER = 20;
    private final static int BEZIER_MIN_POWER = 2;


    public BezierApproximator() {
        super(ApproximationType.BEZIER);
        // Maximum power gives a coefficient of 2.0 in controlSegments, which means the shortest
        // handles.
        setPower(BEZIER_MAX_POWER);
    }

    @Override
    public Path2D approximate(List<? extends Point2D> points) {
        final int size = points.size();

        // Two or fewer points produce null rather than a path, so callers must handle a null
        // result.
        if (size <= 2) {
            return null;
        }

        final Path2D.Double result = new Path2D.Double();

        List<Line2D> controlSegments = controlSegments(points);

        Point2D firstPoint = points.get(0);
        result.moveTo(firstPoint.getX(), firstPoint.getY());

        for (int i = 1; i < size; i++) {
            Point2D toPoint = points.get(i);
            // The curve from point i-1 to point i takes the outgoing handle of i-1 and the
            // incoming handle of i.
            Point2D firstControl = controlSegments.get(i - 1).getP2();
            Point2D secondControl = controlSegments.get(i).getP1();

            result.curveTo(
                    firstControl.getX(), firstControl.getY(),
                    secondControl.getX(), secondControl.getY(),
                    toPoint.getX(), toPoint.getY()
            );
        }

        return result;
    }

    /**
     * Returns one segment per input point, in the same order, which is what approximate's index
     * arithmetic depends on.
     */
    public List<Line2D> controlSegments(List<? extends Point2D> points) {
        int size = points.size();
        assert size >= 2;

        final List<Line2D> result = new ArrayList<>(size);

        // The coefficient runs from 0.5 at power 2 to 2.0 at power 20; power 11, for example,
        // gives 0.5 + 1.5 * 9 / 18 = 1.25. Handle lengths are divided by it, so higher power means
        // tighter curves.
        double coeff = 0.5 + 1.5 * (getPower() - getMinPower()) / (getMaxPower() - getMinPower());

        Point2D from = points.get(0);
        double fromX = from.getX();
        double fromY = from.getY();
        result.add(new Line2D.Double(fromX, fromY, fromX, fromY));

        for (int i = 1; i < size - 1; i++) {
            Point2D current = points.get(i);
            double x = current.getX();
            double y = current.getY();

            Point2D prev = points.get(i - 1);
            Point2D next = points.get(i + 1);

            // Midpoints of the edges to the previous and next points.
            double fromX1 = (x + prev.getX()) / 2.0;
            double fromY1 = (y + prev.getY()) / 2.0;
            double toX = (x + next.getX()) / 2.0;
            double toY = (y + next.getY()) / 2.0;

            double prevDistance = current.distance(prev);
            double nextDistance = current.distance(next);

            // The midpoints are weighted by the lengths of their own edges. If a point coincides
            // with both neighbours, both distances are 0 and the center comes out NaN.
            double centerX = (fromX1 * prevDistance + toX * nextDistance) / (prevDistance + nextDistance);
            double centerY = (fromY1 * prevDistance + toY * nextDistance) / (prevDistance + nextDistance);

            // The midpoint segment is shifted so its center sits on the point, then scaled by
            // 1/coeff. For example, with prev (0,0), current (2,0), next (6,0) and coeff 2, the
            // midpoints are 1 and 4 and the center is 3. The handles land at x 1 and 2.5.
            result.add(new Line2D.Double(x + (fromX1 - centerX) / coeff, y + (fromY1 - centerY) / coeff,
                    x + (toX - centerX) / coeff, y + (toY - centerY) / coeff));
        }

        Point2D to = points.get(size - 1);
        double toX = to.getX();
        double toY = to.getY();
        result.add(new Line2D.Double(toX, toY, toX, toY));

        return result;
    }

    @Override
    public int getMinPower() {
        return BEZIER_MIN_POWER;
    }

    @Override
    public int getMaxPower() {
        return BEZIER_MAX_POWER;
    }
}
