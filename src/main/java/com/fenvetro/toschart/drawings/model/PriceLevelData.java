/*
 * Immutable horizontal price level drawing made of a start point, a plain end time, a curve, two
 * label styles, and left and right extension flags. The constructor null-checks every object
 * argument other than name. getRightTimeBound lets a right-extended level reach past any time.
 * toBuilder passes this instance to PriceLevelBuilder for edited copies.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.PriceLevelBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PriceLevelData extends DrawingData {

    private static final long serialVersionUID = 1L;
    @SerializedName("nameStyle")
    private final HorizontalLabelShowStyle nameLabelStyle;
    @SerializedName("priceStyle")
    private final HorizontalLabelShowStyle priceLabelStyle;
    /**
     * Serialized as lExt. It is stored and compared but has no effect on getRightTimeBound.
     */
    @SerializedName("lExt")
    private final boolean leftExtended;
    @SerializedName("rExt")
    private final boolean rightExtended;
    private final DrawingPoint start;
    /**
     * The end is kept as a bare time rather than a DrawingPoint, so it carries no price of its
     * own.
     */
    private final long endTime;
    private final DrawingCurve curve;

    public PriceLevelData(String name, HorizontalLabelShowStyle nameLabelStyle,
                          HorizontalLabelShowStyle priceLabelStyle, boolean leftExtended,
                          boolean rightExtended, DrawingPoint start, long endTime,
                          DrawingCurve curve) {
        super(name);
        this.nameLabelStyle = Objects.requireNonNull(nameLabelStyle);
        this.priceLabelStyle = Objects.requireNonNull(priceLabelStyle);
        this.leftExtended = leftExtended;
        this.rightExtended = rightExtended;
        this.start = Objects.requireNonNull(start);
        this.endTime = endTime;
        this.curve = Objects.requireNonNull(curve);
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

    public long getEndTime() {
        return endTime;
    }

    public DrawingCurve getCurve() {
        return curve;
    }

    public HorizontalLabelShowStyle getNameLabelStyle() {
        return nameLabelStyle;
    }

    public HorizontalLabelShowStyle getPriceLabelStyle() {
        return priceLabelStyle;
    }

    @Override
    public long getRightTimeBound() {
        // A right-extended level reports Long.MAX_VALUE, so it counts as reaching past any time.
        // Otherwise the later of the start time and endTime is used; start 100 and endTime 250
        // give 250.
        return rightExtended ? Long.MAX_VALUE : Long.max(start.getTime(), endTime);
    }

    @Override
    public PriceLevelBuilder toBuilder() {
        return new PriceLevelBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PriceLevelData that = (PriceLevelData) o;

        // Primitive and enum fields are compared first, before the object comparisons on start and
        // curve.
        if (leftExtended != that.leftExtended) return false;
        if (rightExtended != that.rightExtended) return false;
        if (endTime != that.endTime) return false;
        if (nameLabelStyle != that.nameLabelStyle) return false;
        if (priceLabelStyle != that.priceLabelStyle) return false;
        if (!start.equals(that.start)) return false;
        return curve.equals(that.curve);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nameLabelStyle.hashCode();
        result = 31 * result + priceLabelStyle.hashCode();
        result = 31 * result + (leftExtended ? 1 : 0);
        result = 31 * result + (rightExtended ? 1 : 0);
        result = 31 * result + start.hashCode();
        // Folds the 64-bit endTime into an int by XORing its high and low halves, which gives the
        // same value as Long.hashCode.
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + curve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "nameLabelStyle=" + nameLabelStyle +
                ", priceLabelStyle=" + priceLabelStyle +
                ", leftExtended=" + leftExtended +
                ", rightExtended=" + rightExtended +
                ", start=" + start +
                ", endTime=" + endTime +
                ", curve=" + curve;
    }
}
