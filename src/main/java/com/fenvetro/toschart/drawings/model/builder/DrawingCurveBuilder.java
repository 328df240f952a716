package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;

/**
 * Plain curve builder with only the base color, style and width. Its implicit constructor always
 * starts from the base defaults.
 */
public class DrawingCurveBuilder extends AbstractDrawingCurveBuilder<DrawingCurveBuilder, DrawingCurve> {

    /**
     * Build and return DrawingCurve instance.
     *
     * @return drawing curve
     */
    public DrawingCurve build() {
        return new DrawingCurve(color, style, width);
    }
}
