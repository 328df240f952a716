package com.fenvetro.toschart.facade.painters;

/**
 * Converts values to coordinates and back on y axis of real charts.
 */
public interface YAxisConverter {
    /**
     * TickSizeBasedYAxisConverter maps larger values to smaller pixels, following the downward y
     * axis of AWT.
     */
    double convertCoordinateToValue(double pixel);

    double convertValueToCoordinate(double value);

    int getPixelHeight();

}
