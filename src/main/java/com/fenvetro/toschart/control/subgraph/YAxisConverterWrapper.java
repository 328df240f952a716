/*
 * Adapts a Y axis model to the painters' converter interface, mapping pixels to values and values
 * to pixels. Non-finite input or a missing axis returns the input unchanged, and the height falls
 * back to 0 when there is no axis.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.facade.painters.YAxisConverter;

public class YAxisConverterWrapper
        implements YAxisConverter
{
    private final YAxisModel yAxisModel;

    public YAxisConverterWrapper(YAxisModel yAxisModel) {
        this.yAxisModel = yAxisModel;
    }

    @Override
    public double convertCoordinateToValue(double pixel) {
        // NaN and infinities never reach the axis; the caller gets the same value back, so NaN in
        // gives NaN out.
        if (Double.isInfinite(pixel) || Double.isNaN(pixel) || yAxisModel == null) {
            return pixel;
        }

        return yAxisModel.calcValueByCoord(pixel);
    }

    @Override
    public double convertValueToCoordinate(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value) || yAxisModel == null) {
            return value;
        }

        return yAxisModel.calcCoordByValue(value);
    }

    @Override
    public int getPixelHeight() {
        return yAxisModel == null ? 0 : yAxisModel.getHeight();
    }
}
