/*
 * Turns a list of points into a smooth path of quadratic curves, with smoothness set by a power
 * between 3 and 20. Lists of two points or fewer give null.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.facade.productcurve.Approximator;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

public class PolynomialApproximator extends Approximator {
    private static final int POLY_MIN_POWER = 3;
    private static final int POLY_MAX_POWER = 20;
    private static final int POLY_DEFAULT_POWER = 6;

    public PolynomialApproximator() {
        super(ApproximationType.POLYNOMIAL);
        setPower(POLY_DEFAULT_POWER);
    }

    @Override
    public Path2D approximate(List<? extends Point2D> points) {
        int size = points.size();
        if (size <= 2) {
            return null;
        }

        Path2D result = new Path2D.Double();
        Point2D startPoint = points.get(0);
        result.moveTo(startPoint.getX(), startPoint.getY());

        // The power is mapped linearly onto the coefficient, so the default power of 6 gives 0.2 +
        // 3/17 * 0.6, about 0.306.
        double coeff = 0.2 + ((double) getPower() - getMinPower()) / (getMaxPower() - getMinPower()) * 0.6; // [0.2, 0.8]
        assert coeff > 0 && coeff < 1;
        for (int i = 1; i < size; i++) {
            Point2D p3 = points.get(i - 1);
            Point2D p4 = points.get(i);

            // Each segment uses the previous point as its control point and ends part way from it
            // toward the current point: a 1 - coeff share of the distance, so a higher power ends
            // the segment earlier and the path stays further from the points.
            result.quadTo(
                p3.getX(), p3.getY(),
                coeff * p3.getX() + (1 - coeff) * p4.getX(), coeff * p3.getY() + (1 - coeff) * p4.getY()
            );
        }

        return result;
    }

    @Override
    public int getMaxPower() {
        return POLY_MAX_POWER;
    }

    @Override
    public int getMinPower() {
        return POLY_MIN_POWER;
    }
}
