/*
 * Three-valued state, UP, DOWN or SAME, with no data or behavior of its own.
 */
package com.fenvetro.toschart.facade.productcurve;

public enum CurvePointState {
    UP,
    DOWN,
    SAME
}
