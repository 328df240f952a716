package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.yaxis.MinMax;
import com.fenvetro.toschart.yaxis.SimplexSolver;
import com.fenvetro.toschart.yaxis.YData;

/**
 * Base class for y axis converters for indicator panels.
 */
public abstract class TickSizeBasedYAxisConverter implements MutableYAxisConverter {
    protected final CurrentTickSize currentTickSize;
    protected final int topOffset;
    protected final int bottomOffset;
    private double max;
    private double min;

    /**
     * Calls other constructor with the same offset
     * @param offset number of pixels between each (upper and bottom) graphics border and element
     */
    protected TickSizeBasedYAxisConverter(CurrentTickSize currentTickSize, int offset) {
        this(currentTickSize, offset, offset);
    }

    /**
     * Initializes converter with given offsets for graphics
     * @param topOffset number of pixels between upper graphics border and element
     * @param bottomOffset number of pixels between bottom graphics border and element
     */
    protected TickSizeBasedYAxisConverter(CurrentTickSize currentTickSize, int topOffset, int bottomOffset) {
        this.currentTickSize = currentTickSize;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void reset(Iterable<YData> datas) {
        // Starts from an empty range with max below min, which the solver receives as its initial
        // bounds.
        max = Double.NEGATIVE_INFINITY;
        min = Double.POSITIVE_INFINITY;
        int height = getPixelHeight() - topOffset - bottomOffset;
        MinMax minMax = SimplexSolver.solve(height, datas, min, max);
        min = minMax.getMin();
        max = minMax.getMax();
        // A flat range would divide by zero in the conversions. Widening by one tick each way
        // turns value 5 with tick 0.25 into the range 4.75 to 5.25.
        if (max == min) {
            double tickSize = currentTickSize.getTickSize();
            max += tickSize;
            min -= tickSize;
        }
    }

    @Override
    public double convertCoordinateToValue(double pixel) {
        // Both bounds are 0 before the first reset, so the conversions return 0 until then.
        if (max <= min)
            return 0;
        long windowSize = getPixelHeight() - topOffset - bottomOffset;
        // The window is empty when the panel is no taller than its offsets; the top value is
        // returned then.
        if (windowSize <= 0)
            return max;
        // This is a linear map: topOffset gives max and topOffset + windowSize gives min. With max
        // 110, min 100 and a window of 200, a pixel 50 below topOffset gives 107.5.
        return max - (pixel - topOffset) * (max - min) / windowSize;
    }

    @Override
    public double convertValueToCoordinate(double value) {
        if (max <= min)
            return 0;
        long windowSize = getPixelHeight() - topOffset - bottomOffset;
        return topOffset + (max - value) / (max - min) * windowSize;
    }
}
