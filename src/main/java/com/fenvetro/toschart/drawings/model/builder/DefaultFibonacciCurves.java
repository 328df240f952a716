/*
 * Holds shared default line sets for Fibonacci-style drawings. Three level lists and one trendline
 * are built once, when the class loads, through the curve builders. Static getters hand out these
 * same instances on every call; FibonacciArcsBuilder, for one, starts from getThreeCurves and
 * getDefaultTrendline. The lists are wrapped unmodifiable or made with List.of, so code that wants
 * to edit a list must copy it first, because any add, remove or set throws
 * UnsupportedOperationException.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class DefaultFibonacciCurves {

    private DefaultFibonacciCurves() {
    }

    /**
     * Holds levels 0.382, 0.5 and 0.618, each at width 1. Visibility, style and color are left at
     * the builder defaults: visible, solid, default line color.
     */
    private static final List<DrawingOptionalCurve> THREE_DEFAULT_FIBONACCI_CURVES = Collections.unmodifiableList(Arrays.asList(
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.382)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.5)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.618)
                    .withWidth(1)
                    .build()
    ));

    /**
     * Holds ten levels running from 0.0 to 4.236. The 0.0 and 1.0 bounds are drawn at width 2 so
     * they stand out, and every other level uses width 1.
     */
    private static final List<DrawingOptionalCurve> DEFAULT_FIBONACCI_CURVES = Collections.unmodifiableList(Arrays.asList(
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.0)
                    .withWidth(2)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.236)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.382)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.5)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.618)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.786)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(1.0)
                    .withWidth(2)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(1.618)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(2.618)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(4.236)
                    .withWidth(1)
                    .build()
    ));

    /**
     * Holds five levels in quarter steps from 0.0 to 1.0, all at width 1. Only the 0.5 midline is
     * long dashed; the rest stay solid.
     */
    private static final List<DrawingOptionalCurve> DEFAULT_QUADRANT_CURVES = List.of(
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.0)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.25)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.5)
                    .withWidth(1)
                    .withStyle(DrawingCurve.LineStyle.LONG_DASHED)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.75)
                    .withWidth(1)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(1.0)
                    .withWidth(1)
                    .build()
    );

    /**
     * The trendline is long dashed at width 1 and keeps the default line color.
     */
    private static final DrawingCurve DEFAULT_TRENDLINE = new DrawingCurveBuilder()
            .withStyle(DrawingCurve.LineStyle.LONG_DASHED)
            .withWidth(1)
            .build();

    /**
     * Returns the same ten-level list object on every call, so callers share one instance.
     */
    public static List<DrawingOptionalCurve> getDefaultCurves() {
        return DEFAULT_FIBONACCI_CURVES;
    }

    public static List<DrawingOptionalCurve> getThreeCurves() {
        return THREE_DEFAULT_FIBONACCI_CURVES;
    }

    public static List<DrawingOptionalCurve> getDefaultQuadrantCurves() {
        return DEFAULT_QUADRANT_CURVES;
    }

    public static DrawingCurve getDefaultTrendline() {
        return DEFAULT_TRENDLINE;
    }
}
