/*
 * Immutable model of a regression channel drawing: it holds every regression-line setting from its
 * parent plus a channel mode, high and low extremes, a deviation value and a list of deviation
 * curves. Gson annotations fix the short JSON keys and enum codes. Equality, hashing and text form
 * each call the parent first and then add the channel fields, so two channels match only when both
 * the line part and the channel part agree. Changes go through toBuilder, since there are no
 * setters.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.RegressionChannelBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RegressionChannelData extends RegressionLineData {

    private static final long serialVersionUID = 1L;

    /**
     * Channel mode; Gson reads and writes each constant under its short code, for example
     * SEGMENT_HILO as SEG_HILO.
     */
    public enum Mode {
        @SerializedName("ST_DEV") STANDARD_DEVIATION,
        @SerializedName("ST_ERR") STANDARD_ERROR,
        @SerializedName("EQ_DEV") EQUIDISTRIBUTED_DEVIATION,
        @SerializedName("R_CHAN") RAFF_CHANNELS,
        @SerializedName("R_CHAN_HILO") RAFF_CHANNELS_HILO,
        @SerializedName("SEG_HILO") SEGMENT_HILO
    }

    private final Mode mode;
    private final double maxHigh;
    private final double maxLow;
    @SerializedName("dev")
    private final double deviation;
    @SerializedName("devCurves")
    private final List<DrawingOptionalCurve> deviationCurves;

    public RegressionChannelData(String name, DrawingPoint startPoint, DrawingPoint endPoint,
                                 LabelBoxLocation labelBoxLocation, LabelBoxShowStyle labelBoxShowStyle, boolean leftExtended,
                                 boolean rightExtended, Price price, DrawingCurve curve, Mode mode,
                                 List<DrawingOptionalCurve> deviationCurves, double maxHigh, double maxLow, double deviation) {
        super(name, startPoint, endPoint, labelBoxLocation, labelBoxShowStyle, leftExtended, rightExtended, price, curve);
        this.mode = Objects.requireNonNull(mode);
        this.maxHigh = maxHigh;
        this.maxLow = maxLow;
        this.deviation = deviation;
        // The list is copied and then wrapped as unmodifiable, so later changes to the caller's
        // list do not reach this object, and getDeviationCurves hands out a read-only view; a null
        // list fails here with NullPointerException.
        this.deviationCurves = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(deviationCurves)));
    }

    public Mode getMode() {
        return mode;
    }

    public double getMaxHigh() {
        return maxHigh;
    }

    public double getMaxLow() {
        return maxLow;
    }

    public double getDeviation() {
        return deviation;
    }

    public List<DrawingOptionalCurve> getDeviationCurves() {
        return deviationCurves;
    }

    @Override
    public RegressionChannelBuilder toBuilder() {
        return new RegressionChannelBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps a plain RegressionLineData with the same line fields from
        // ever equalling a channel, so equality stays symmetric with the parent's own check.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RegressionChannelData that = (RegressionChannelData) o;

        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with the bit-based hashing below.
        if (Double.compare(that.maxHigh, maxHigh) != 0) return false;
        if (Double.compare(that.maxLow, maxLow) != 0) return false;
        if (Double.compare(that.deviation, deviation) != 0) return false;
        if (mode != that.mode) return false;
        return deviationCurves.equals(that.deviationCurves);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mode.hashCode();
        result = 31 * result + deviationCurves.hashCode();
        // Each double is hashed through its long bits, with the upper and lower halves XORed into
        // one int, the same folding Double.hashCode uses.
        long temp;
        temp = Double.doubleToLongBits(maxHigh);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxLow);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(deviation);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "mode=" + mode +
                ", deviationCurves=" + deviationCurves +
                ", maxHigh=" + maxHigh +
                ", maxLow=" + maxLow +
                ", deviation=" + deviation;
    }
}
