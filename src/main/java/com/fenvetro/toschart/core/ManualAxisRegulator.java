package com.fenvetro.toschart.core;

/*
 * Default implementation of manual y-axis functional
 * Could be applied for any data range between minValue and maxValue
 */
@SuppressWarnings("JavadocReference")
public class ManualAxisRegulator implements ManualYAxis {
    /** By default we have no valid value at all */
    private double maxValue = Double.NaN;
    private double minValue = Double.NaN;
    /** The interval between the Y values */
    private double interval = 1;
    /** A flag denoting whether we use a custom value for the interval */
    private boolean useCustomInterval;

    /**
     * Rejects NaN bounds and min > max and changes nothing then. Equal bounds are accepted and
     * give a delta of 0.
     */
    public void setBounds(double min, double max) {
        if (Double.isNaN(min) || Double.isNaN(max) || min > max) {
            throw new IllegalArgumentException("Bad min or max paramerter: (" + min + "; " + max + ")");
        } else {
            minValue = min;
            maxValue = max;
        }
    }

    @Override
    public boolean isValid() {
        // A new instance is invalid until both bounds are set, since both start as NaN.
        return !Double.isNaN(minValue) && !Double.isNaN(maxValue) && minValue <= maxValue;
    }

    @Override
    public double getMaxValue() {
        return maxValue;
    }

    /**
     * Unlike setBounds, these setters do no checks, so the pair may become invalid. Check isValid
     * before use.
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    /**
     * Gets the delta of the values
     *
     * @return the delta between the min and max values
     */
    @Override
    public double getDelta() {
        // NaN while either bound is unset. For example, bounds 10 and 25 give 15.
        return maxValue - minValue;
    }

    /**
     * Gets the interval between the Y points
     *
     * @return the interval between the Y points
     */
    @Override
    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    /**
     * Gets a flag indicating whether there is a custom interval being used.
     *
     * @return {@code true} if there is a custom interval being used, {@code false} otherwise
     */
    @Override
    public boolean isUseCustomInterval() {
        return useCustomInterval;
    }

    public void setUseCustomInterval(boolean useCustomInterval) {
        this.useCustomInterval = useCustomInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ManualAxisRegulator))
            return false;

        ManualAxisRegulator that = (ManualAxisRegulator) o;

        // Double.compare treats NaN as equal to NaN, so two unset regulators are equal. It also
        // tells 0.0 from -0.0.
        if (Double.compare(that.interval, interval) != 0)
            return false;
        if (Double.compare(that.maxValue, maxValue) != 0)
            return false;
        if (Double.compare(that.minValue, minValue) != 0)
            return false;
        if (useCustomInterval != that.useCustomInterval)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Both zeros hash to 0. Objects that equals tells apart may share a hash, which hashCode
        // allows.
        temp = maxValue != +0.0d ? Double.doubleToLongBits(maxValue) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = minValue != +0.0d ? Double.doubleToLongBits(minValue) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = interval != +0.0d ? Double.doubleToLongBits(interval) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (useCustomInterval ? 1 : 0);
        return result;
    }
}
