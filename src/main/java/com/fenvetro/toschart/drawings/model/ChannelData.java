/*
 * Describes a channel drawing between a start and an end point, with a height, curves for its
 * lines, a label box, and flags that extend the channel past either point. The constructor
 * null-checks every reference argument and stores a read-only copy of the per-line curve list. The
 * right extension flag decides getRightTimeBound. equals and hashCode treat the double height by
 * its bits, consistently with each other.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.ChannelBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Settings of the Channel drawing.
 */
public class ChannelData extends DrawingData {
    private static final long serialVersionUID = 1L;

    /** Location of the box with labels */
    @SerializedName("lbLoc")
    private final LabelBoxLocation labelBoxLocation;

    /** Box with labels show styles */
    @SerializedName("lbStyle")
    private final LabelBoxShowStyle labelBoxShowStyle;

    /** Left point is extended */
    @SerializedName("lExt")
    private final boolean leftExtended;

    /** Right point is extended */
    @SerializedName("rExt")
    private final boolean rightExtended;

    /** Start point */
    private final DrawingPoint start;

    /** End point */
    private final DrawingPoint end;

    /** Channel height */
    private final double height;

    /** Curve of the channel lines */
    private final DrawingCurve curve;

    /** Curves of the each channel lines */
    private final List<DrawingOptionalCurve> channelCurves;

    public ChannelData(
        String name,
        LabelBoxLocation labelBoxLocation,
        LabelBoxShowStyle labelBoxShowStyle,
        boolean leftExtended,
        boolean rightExtended,
        DrawingPoint start,
        DrawingPoint end,
        double height,
        DrawingCurve curve,
        List<DrawingOptionalCurve> channelCurves)
    {
        // Only reference arguments are null-checked; the two flags and height are primitives, and
        // height is not range-checked.
        super(name);
        this.labelBoxLocation = Objects.requireNonNull(labelBoxLocation);
        this.labelBoxShowStyle = Objects.requireNonNull(labelBoxShowStyle);
        this.leftExtended = leftExtended;
        this.rightExtended = rightExtended;
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.height = height;
        this.curve = Objects.requireNonNull(curve);
        // Copied and then wrapped, so later changes to the caller's list are not seen, and the
        // list from getChannelCurves cannot be modified.
        Objects.requireNonNull(channelCurves);
        this.channelCurves = Collections.unmodifiableList(new ArrayList<>(channelCurves));
    }

    public LabelBoxLocation getLabelBoxLocation() {
        return labelBoxLocation;
    }

    public LabelBoxShowStyle getLabelBoxShowStyle() {
        return labelBoxShowStyle;
    }

    public boolean isLeftExtended() {
        return leftExtended;
    }

    public boolean isRightExtended() {
        return rightExtended;
    }

    public DrawingPoint getStart() {
        return start;
    }

    public DrawingPoint getEnd() {
        return end;
    }

    public double getHeight() {
        return height;
    }

    public DrawingCurve getCurve() {
        return curve;
    }

    public List<DrawingOptionalCurve> getChannelCurves() {
        return channelCurves;
    }

    @Override
    public long getRightTimeBound() {
        // A right-extended channel returns Long.MAX_VALUE, so it is never bounded on the right.
        // Otherwise the result is the later of the two points, which may come in either order:
        // start 500, end 200 gives 500. leftExtended plays no part here.
        return rightExtended ? Long.MAX_VALUE : Long.max(start.getTime(), end.getTime());
    }

    @Override
    public ChannelBuilder toBuilder() {
        return new ChannelBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance is never equal to this class; base class
        // fields are compared before the channel fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ChannelData that = (ChannelData) o;

        if (leftExtended != that.leftExtended) return false;
        if (rightExtended != that.rightExtended) return false;
        // Double.compare instead of == makes NaN equal NaN and 0.0 differ from -0.0, which matches
        // the doubleToLongBits hash below.
        if (Double.compare(that.height, height) != 0) return false;
        if (labelBoxLocation != that.labelBoxLocation) return false;
        if (labelBoxShowStyle != that.labelBoxShowStyle) return false;
        if (!start.equals(that.start)) return false;
        if (!end.equals(that.end)) return false;
        if (!curve.equals(that.curve)) return false;
        return channelCurves.equals(that.channelCurves);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + labelBoxLocation.hashCode();
        result = 31 * result + labelBoxShowStyle.hashCode();
        result = 31 * result + (leftExtended ? 1 : 0);
        result = 31 * result + (rightExtended ? 1 : 0);
        result = 31 * result + start.hashCode();
        result = 31 * result + end.hashCode();
        // Folds the 64 bits of height into an int by xoring the high and low halves, the same
        // scheme as Double.hashCode.
        long temp = Double.doubleToLongBits(height);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + curve.hashCode();
        result = 31 * result + channelCurves.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
            "labelBoxLocation=" + labelBoxLocation +
            ", labelBoxShowStyle=" + labelBoxShowStyle +
            ", leftExtended=" + leftExtended +
            ", rightExtended=" + rightExtended +
            ", start=" + start +
            ", end=" + end +
            ", height=" + height +
            ", curve=" + curve +
            ", channelCurves=" + channelCurves;
    }
}
