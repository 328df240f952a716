/*
 * Immutable model of a straight drawing between two chart points, carrying an arrow style, label
 * box location and style, left and right extension flags and a curve style. The constructor
 * rejects null for every reference field, so the later methods use them without checks.
 * getRightTimeBound reduces the points and the right extension flag to the latest time the drawing
 * covers. equals, hashCode and toString each start from DrawingData's version.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.TrendlineBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class TrendlineData extends DrawingData {

    private static final long serialVersionUID = 1L;

    /**
     * Gson writes LEFT and RIGHT as L and R, but TWO_SIDED and NONE under their own names, since
     * those carry no annotation.
     */
    public enum ArrowStyle {
        @SerializedName("L") LEFT,
        @SerializedName("R") RIGHT,
        TWO_SIDED,
        NONE
    }

    private final ArrowStyle arrowStyle;
    /**
     * The lbLoc, lbStyle, lExt and rExt keys match those RegressionLineData uses for the same
     * settings.
     */
    @SerializedName("lbLoc")
    private final LabelBoxLocation labelBoxLocation;
    @SerializedName("lbStyle")
    private final LabelBoxShowStyle labelBoxShowStyle;
    @SerializedName("lExt")
    private final boolean leftExtended;
    @SerializedName("rExt")
    private final boolean rightExtended;
    private final DrawingPoint start;
    private final DrawingPoint end;
    private final DrawingCurve curve;

    public TrendlineData(String name, ArrowStyle arrowStyle, LabelBoxLocation labelBoxLocation,
                         LabelBoxShowStyle labelBoxShowStyle, boolean leftExtended, boolean rightExtended,
                         DrawingPoint start, DrawingPoint end, DrawingCurve curve) {
        super(name);
        this.arrowStyle = Objects.requireNonNull(arrowStyle);
        this.labelBoxLocation = Objects.requireNonNull(labelBoxLocation);
        this.labelBoxShowStyle = Objects.requireNonNull(labelBoxShowStyle);
        this.leftExtended = leftExtended;
        this.rightExtended = rightExtended;
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.curve = Objects.requireNonNull(curve);
    }

    public ArrowStyle getArrowStyle() {
        return arrowStyle;
    }

    public LabelBoxLocation getLabelBoxLocation() {
        return labelBoxLocation;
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

    public DrawingCurve getCurve() {
        return curve;
    }

    public LabelBoxShowStyle getLabelBoxShowStyle() {
        return labelBoxShowStyle;
    }

    @Override
    public long getRightTimeBound() {
        return rightExtended ? Long.MAX_VALUE : Long.max(start.getTime(), end.getTime());
    }

    @Override
    public TrendlineBuilder toBuilder() {
        return new TrendlineBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a trendline never equals another drawing type, even if
        // DrawingData's part matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TrendlineData that = (TrendlineData) o;

        if (leftExtended != that.leftExtended) return false;
        if (rightExtended != that.rightExtended) return false;
        if (arrowStyle != that.arrowStyle) return false;
        if (labelBoxLocation != that.labelBoxLocation) return false;
        if (labelBoxShowStyle != that.labelBoxShowStyle) return false;
        if (!start.equals(that.start)) return false;
        if (!end.equals(that.end)) return false;
        return curve.equals(that.curve);
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with each field that equals checks, multiplying by 31 at every
        // step.
        int result = super.hashCode();
        result = 31 * result + arrowStyle.hashCode();
        result = 31 * result + labelBoxLocation.hashCode();
        result = 31 * result + labelBoxShowStyle.hashCode();
        result = 31 * result + (leftExtended ? 1 : 0);
        result = 31 * result + (rightExtended ? 1 : 0);
        result = 31 * result + start.hashCode();
        result = 31 * result + end.hashCode();
        result = 31 * result + curve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "arrowStyle=" + arrowStyle +
                ", labelBoxLocation=" + labelBoxLocation +
                ", labelBoxShowStyle=" + labelBoxShowStyle +
                ", leftExtended=" + leftExtended +
                ", rightExtended=" + rightExtended +
                ", start=" + start +
                ", end=" + end +
                ", curve=" + curve;
    }
}
