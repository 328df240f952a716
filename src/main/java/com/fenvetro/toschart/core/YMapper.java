/*
 * Converts a vertical pixel coordinate back into a chart value by straight-line interpolation
 * through the top and bottom reference points.
 */
package com.fenvetro.toschart.core;

public class YMapper {

    private final double topValue;
    private final double topCoord;
    private final double bottomValue;
    private final double bottomCoord;

    public YMapper(double topValue, double topCoord, double bottomValue, double bottomCoord) {
        this.topValue = topValue;
        this.topCoord = topCoord;
        this.bottomValue = bottomValue;
        this.bottomCoord = bottomCoord;
    }

    public double getValueIn(int coord) {
        // Example: value 100 at coord 0 and value 0 at coord 200 give slope -0.5 and intercept
        // 100, so coord 50 maps to 75; equal coords divide by zero in double arithmetic.
        double slope = (topValue - bottomValue) / (topCoord - bottomCoord);
        double intercept = topValue - slope * topCoord;

        return slope * coord + intercept;
    }
}
