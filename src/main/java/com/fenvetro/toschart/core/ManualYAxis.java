package com.fenvetro.toschart.core;

/**
 * Read-only view of manually set y-axis bounds. Check isValid before using the min, max or delta.
 */
@SuppressWarnings("JavadocReference")
public interface ManualYAxis {
    boolean isValid();

    double getMaxValue();

    double getMinValue();

    /**
     * Gets the delta of the values
     *
     * @return the delta between the min and max values
     */
    double getDelta();

    /**
     * Gets the interval between the Y points
     *
     * @return the interval between the Y points
     */
    double getInterval();

    /**
     * Gets a flag indicating whether there is a custom interval being used.
     *
     * @return {@code true} if there is a custom interval being used, {@code false} otherwise
     */
    boolean isUseCustomInterval();
}
