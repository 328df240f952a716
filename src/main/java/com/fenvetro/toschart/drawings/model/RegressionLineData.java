/*
 * Immutable model of a regression line between two chart points, with label box placement and
 * style, left and right extension flags, the price series it uses and a curve style. Gson
 * annotations give the JSON keys and enum codes. getRightTimeBound turns the points and the right
 * extension flag into the latest time the drawing reaches. equals, hashCode and toString build on
 * DrawingData's versions and are in turn extended by RegressionChannelData.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.RegressionLineBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class RegressionLineData extends DrawingData {

    private static final long serialVersionUID = 1L;

    /**
     * Price input for the regression; L, H, O and C are the Gson codes, while HL2 has no
     * annotation and is written under its own name.
     */
    public enum Price {
        @SerializedName("L") LOW,
        @SerializedName("H") HIGH,
        @SerializedName("O") OPEN,
        @SerializedName("C") CLOSE,
        HL2,
    }

    private final DrawingPoint startPoint;
    private final DrawingPoint endPoint;
    @SerializedName("lbLoc")
    private final LabelBoxLocation labelBoxLocation;
    @SerializedName("lbStyle")
    private final LabelBoxShowStyle labelBoxShowStyle;
    @SerializedName("lExt")
    private final boolean leftExtended;
    @SerializedName("rExt")
    private final boolean rightExtended;
    private final Price price;
    private final DrawingCurve curve;

    public RegressionLineData(String name, DrawingPoint startPoint, DrawingPoint endPoint,
                              LabelBoxLocation labelBoxLocation, LabelBoxShowStyle labelBoxShowStyle,
                              boolean leftExtended, boolean rightExtended, Price price, DrawingCurve curve) {
        super(name);
        // The points are not checked here, yet equals, hashCode and getRightTimeBound call methods
        // on both, so callers must pass non-null points.
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.labelBoxLocation = Objects.requireNonNull(labelBoxLocation);
        this.labelBoxShowStyle = Objects.requireNonNull(labelBoxShowStyle);
        this.leftExtended = leftExtended;
        this.rightExtended = rightExtended;
        this.price = Objects.requireNonNull(price);
        this.curve = Objects.requireNonNull(curve);
    }

    public DrawingPoint getStartPoint() {
        return startPoint;
    }

    public DrawingPoint getEndPoint() {
        return endPoint;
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

    public Price getPrice() {
        return price;
    }

    public DrawingCurve getCurve() {
        return curve;
    }

    @Override
    public long getRightTimeBound() {
        return rightExtended ? Long.MAX_VALUE : Long.max(startPoint.getTime(), endPoint.getTime());
    }

    @Override
    public RegressionLineBuilder toBuilder() {
        return new RegressionLineBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match rather than instanceof, so a RegressionChannelData is never equal to a
        // plain line with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RegressionLineData that = (RegressionLineData) o;

        if (leftExtended != that.leftExtended) return false;
        if (rightExtended != that.rightExtended) return false;
        if (labelBoxLocation != that.labelBoxLocation) return false;
        if (labelBoxShowStyle != that.labelBoxShowStyle) return false;
        if (price != that.price) return false;
        if (!startPoint.equals(that.startPoint)) return false;
        if (!endPoint.equals(that.endPoint)) return false;
        return curve.equals(that.curve);
    }

    @Override
    public int hashCode() {
        // Combines the parent's hash with the same fields equals compares, multiplying by 31 at
        // each step, so equal objects hash equally.
        int result = super.hashCode();
        result = 31 * result + labelBoxLocation.hashCode();
        result = 31 * result + labelBoxShowStyle.hashCode();
        result = 31 * result + (leftExtended ? 1 : 0);
        result = 31 * result + (rightExtended ? 1 : 0);
        result = 31 * result + price.hashCode();
        result = 31 * result + startPoint.hashCode();
        result = 31 * result + endPoint.hashCode();
        result = 31 * result + curve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "labelBoxLocation=" + labelBoxLocation +
                ", labelBoxShowStyle=" + labelBoxShowStyle +
                ", leftExtended=" + leftExtended +
                ", rightExtended=" + rightExtended +
                ", price=" + price +
                ", startPoint=" + startPoint +
                ", endPoint=" + endPoint +
                ", curve=" + curve;
    }
}
