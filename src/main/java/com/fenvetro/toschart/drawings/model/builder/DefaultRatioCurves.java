/*
 * Supplies default ratio lines and a trendline as shared constants built once at class load. It
 * holds nine ratio curves from 1/8 up to 8/1, each at width 1 and colored by consecutive rainbow
 * palette indexes, plus a long-dashed width-1 trendline. The getters return these same instances
 * on every call, and the ratio list rejects changes with UnsupportedOperationException. The
 * private constructor keeps the class from being instantiated.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingColorPalette;
import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingRatioCurve;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DefaultRatioCurves {

    /**
     * The ratios mirror around 1/1: 1/8, 1/4, 1/3, 1/2, 1/1, then 2/1, 3/1, 4/1, 8/1. Color
     * indexes climb with the ratio, from 0 for 1/8 to 8 for 8/1, so the curve at position n uses
     * rainbow(n).
     */
    private static final List<DrawingRatioCurve> DEFAULT_RATIO_CURVES = Collections.unmodifiableList(Arrays.asList(
            new DrawingRatioCurveBuilder()
                    .withNumerator(1)
                    .withDenominator(8)
                    .withWidth(1)
                    .withColor(rainbow(0))
                    .build(),
            new DrawingRatioCurveBuilder()
                    .withNumerator(1)
                    .withDenominator(4)
                    .withWidth(1)
                    .withColor(rainbow(1))
                    .build(),
            new DrawingRatioCurveBuilder()
                    .withNumerator(1)
                    .withDenominator(3)
                    .withWidth(1)
                    .withColor(rainbow(2))
                    .build(),
            new DrawingRatioCurveBuilder()
                    .withNumerator(1)
                    .withDenominator(2)
                    .withWidth(1)
                    .withColor(rainbow(3))
                    .build(),
            new DrawingRatioCurveBuilder()
                    .withNumerator(1)
                    .withDenominator(1)
                    .withWidth(1)
                    .withColor(rainbow(4))
                    .build(),
            new DrawingRatioCurveBuilder()
                    .withNumerator(2)
                    .withDenominator(1)
                    .withWidth(1)
                    .withColor(rainbow(5))
                    .build(),
            new DrawingRatioCurveBuilder()
                    .withNumerator(3)
                    .withDenominator(1)
                    .withWidth(1)
                    .withColor(rainbow(6))
                    .build(),
            new DrawingRatioCurveBuilder()
                    .withNumerator(4)
                    .withDenominator(1)
                    .withWidth(1)
                    .withColor(rainbow(7))
                    .build(),
            new DrawingRatioCurveBuilder()
                    .withNumerator(8)
                    .withDenominator(1)
                    .withWidth(1)
                    .withColor(rainbow(8))
                    .build()
    ));

    private static final DrawingCurve DEFAULT_TRENDLINE = new DrawingCurveBuilder()
            .withStyle(DrawingCurve.LineStyle.LONG_DASHED)
            .withWidth(1)
            .build();

    private DefaultRatioCurves() {
    }

    public static List<DrawingRatioCurve> getDefaultRatioCurves() {
        return DEFAULT_RATIO_CURVES;
    }

    public static DrawingCurve getDefaultTrendline() {
        return DEFAULT_TRENDLINE;
    }

    /**
     * Wraps the index in a new DrawingColor on the RAINBOW palette; for example, rainbow(4) gives
     * the color of the 1/1 curve.
     */
    private static DrawingColor rainbow(int color) {
        return new DrawingColor(color, DrawingColorPalette.RAINBOW);
    }
}
