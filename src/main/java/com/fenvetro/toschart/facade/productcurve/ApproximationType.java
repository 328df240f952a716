/*
 * Enumerates the curve approximation kinds; each constant overrides createApproximator to build a
 * new approximator of its own kind, BEZIER a BezierApproximator and POLYNOMIAL a
 * PolynomialApproximator.
 */
package com.fenvetro.toschart.facade.productcurve;

import com.fenvetro.toschart.productcurve.BezierApproximator;
import com.fenvetro.toschart.productcurve.PolynomialApproximator;

public enum ApproximationType {
    BEZIER {
        @Override
        public Approximator createApproximator() {
            return new BezierApproximator();
        }
    },
    POLYNOMIAL {
        @Override
        public Approximator createApproximator() {
            return new PolynomialApproximator();
        }
    };

    public abstract Approximator createApproximator();
}
