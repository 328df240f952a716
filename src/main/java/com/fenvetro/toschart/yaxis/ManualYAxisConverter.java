package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.facade.painters.MutableYAxisConverter;
import com.fenvetro.toschart.yaxis.api.YAxisRuntimeModel;

import javax.swing.JComponent;

public class ManualYAxisConverter implements MutableYAxisConverter {
    private final JComponent parent;
    private final YAxisRuntimeModel yAxisModel;
    /**
     * NaN until reset copies the manual range from the runtime model.
     */
    private MinMax minMax = new MinMax(Double.NaN, Double.NaN);

    public ManualYAxisConverter(JComponent parent, YAxisRuntimeModel yAxisModel) {
        this.parent = parent;
        this.yAxisModel = yAxisModel;
    }

    /**
     * @param pixel - vertical pixel coordinate in target coordinate system.
     * @return Value
     */
    @Override
    public double convertCoordinateToValue(double pixel) {
        double min = minMax.getMin();
        double max = minMax.getMax();
        // A range that is empty or inverted maps every pixel to 0.
        if (max <= min) { // Small sanity check
            return 0;
        }

        int height = getPixelHeight();
        // Pixel 0 maps to max and the full height to min. Example: range 0..100 at 200 px height
        // maps pixel 50 to 75.
        return height <= 0 ? max : max - pixel * (max - min) / height; // guard against zero height
    }

    /**
     * @param value real numeric value to convert, not scaled with Axis Unit(m, k)
     * @return coordinate pixel in target coordinate system.
     */
    @Override
    public double convertValueToCoordinate(double value) {
        int height = getPixelHeight();
        double min = minMax.getMin();
        double max = minMax.getMax();

        double result = (max - value) / (max - min) * height;
        // Clamped to about ±2^30, so casting to int and later pixel arithmetic cannot overflow.
        return Math.max(-1073741823 /* clipping */, Math.min(1073741822, result));
    }

    @Override
    public int getPixelHeight() {
        return parent.getHeight();
    }

    @Override
    public void reset(Iterable<YData> datas) {
        // The data is ignored; the range always comes from the manual min/max.
        minMax = yAxisModel.getManualMinMax();
    }
}
