/*
 * Immutable model of a drawing anchored at a single chart point with a numeric end value, separate
 * label styles for its name and its time, top and bottom extension flags and a curve style. Gson
 * annotations map the fields to short JSON keys. Its right time bound is the anchor's time alone.
 * equals, hashCode and toString extend DrawingData's versions with these fields.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.TimeLevelBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class TimeLevelData extends DrawingData {

    private static final long serialVersionUID = 1L;

    /**
     * Both label styles use VerticalLabelShowStyle, so each can be top, bottom or hidden on its
     * own.
     */
    @SerializedName("nameStyle")
    private final VerticalLabelShowStyle nameLabelStyle;
    @SerializedName("timeStyle")
    private final VerticalLabelShowStyle timeLabelStyle;
    @SerializedName("tExt")
    private final boolean topExtended;
    @SerializedName("bExt")
    private final boolean bottomExtended;
    private final DrawingPoint start;
    private final double endValue;
    private final DrawingCurve curve;

    public TimeLevelData(String name, VerticalLabelShowStyle nameLabelStyle, VerticalLabelShowStyle timeLabelStyle,
                         boolean topExtended, boolean bottomExtended, DrawingPoint start, double endValue,
                         DrawingCurve curve) {
        super(name);
        this.nameLabelStyle = Objects.requireNonNull(nameLabelStyle);
        this.timeLabelStyle = Objects.requireNonNull(timeLabelStyle);
        this.topExtended = topExtended;
        this.bottomExtended = bottomExtended;
        this.start = Objects.requireNonNull(start);
        // The end value is a plain double with no check; NaN and infinities are accepted and
        // compared below through Double.compare.
        this.endValue = endValue;
        this.curve = Objects.requireNonNull(curve);
    }

    public VerticalLabelShowStyle getNameLabelStyle() {
        return nameLabelStyle;
    }

    public VerticalLabelShowStyle getTimeLabelStyle() {
        return timeLabelStyle;
    }

    public boolean isTopExtended() {
        return topExtended;
    }

    public boolean isBottomExtended() {
        return bottomExtended;
    }

    public DrawingPoint getStart() {
        return start;
    }

    public double getEndValue() {
        return endValue;
    }

    public DrawingCurve getCurve() {
        return curve;
    }

    @Override
    public long getRightTimeBound() {
        return start.getTime();
    }

    @Override
    public TimeLevelBuilder toBuilder() {
        return new TimeLevelBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TimeLevelData that = (TimeLevelData) o;

        if (topExtended != that.topExtended) return false;
        if (bottomExtended != that.bottomExtended) return false;
        // Double.compare treats NaN as equal to itself and separates 0.0 from -0.0, matching the
        // doubleToLongBits hash.
        if (Double.compare(that.endValue, endValue) != 0) return false;
        if (nameLabelStyle != that.nameLabelStyle) return false;
        if (timeLabelStyle != that.timeLabelStyle) return false;
        if (!start.equals(that.start)) return false;
        return curve.equals(that.curve);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nameLabelStyle.hashCode();
        result = 31 * result + timeLabelStyle.hashCode();
        result = 31 * result + (topExtended ? 1 : 0);
        result = 31 * result + (bottomExtended ? 1 : 0);
        result = 31 * result + start.hashCode();
        // The end value enters the hash as its 64 bits folded into 32 by XORing the upper half
        // onto the lower.
        long temp = Double.doubleToLongBits(endValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + curve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "nameLabelStyle=" + nameLabelStyle +
                ", timeLabelStyle=" + timeLabelStyle +
                ", topExtended=" + topExtended +
                ", bottomExtended=" + bottomExtended +
                ", start=" + start +
                ", endValue=" + endValue +
                ", curve=" + curve;
    }
}
