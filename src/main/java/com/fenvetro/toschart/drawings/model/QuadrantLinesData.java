/*
 * Immutable quadrant lines drawing made of start and end points, a trendline curve, a list of
 * optional curves, three label styles, and left and right extension flags. The constructor
 * null-checks the styles, points and trendline, and keeps an unmodifiable copy of the curve list.
 * getRightTimeBound widens to Long.MAX_VALUE only when the right extension is on and some curve is
 * visible. toBuilder passes this instance to QuadrantLinesBuilder. equals and hashCode cover the
 * same fields through the Objects helpers.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.DrawingBuilder;
import com.fenvetro.toschart.drawings.model.builder.QuadrantLinesBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class QuadrantLinesData extends DrawingData {

    private static final long serialVersionUID = 1L;
    @SerializedName("coeffStyle")
    private final HorizontalLabelShowStyle coeffLabelStyle;
    @SerializedName("nameStyle")
    private final HorizontalLabelShowStyle nameLabelStyle;
    @SerializedName("priceStyle")
    private final HorizontalLabelShowStyle priceLabelStyle;
    @SerializedName("lExt")
    private final boolean leftExtended;
    @SerializedName("rExt")
    private final boolean rightExtended;
    private final DrawingPoint start;
    private final DrawingPoint end;
    @SerializedName("curves")
    private final List<DrawingOptionalCurve> curves;
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;

    public QuadrantLinesData(String name, HorizontalLabelShowStyle coeffLabelStyle,
                             HorizontalLabelShowStyle nameLabelStyle, HorizontalLabelShowStyle priceLabelStyle,
                             boolean leftExtended, boolean rightExtended, DrawingPoint start, DrawingPoint end,
                             List<DrawingOptionalCurve> curves, DrawingCurve trendlineCurve) {
        super(name);
        this.coeffLabelStyle = Objects.requireNonNull(coeffLabelStyle);
        this.nameLabelStyle = Objects.requireNonNull(nameLabelStyle);
        this.priceLabelStyle = Objects.requireNonNull(priceLabelStyle);
        this.leftExtended = leftExtended;
        this.rightExtended = rightExtended;
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        // Copying into a new list means later edits to the caller's list do not alter this
        // drawing, and the unmodifiable wrapper blocks changes made through getCurves.
        this.curves = Collections.unmodifiableList(new ArrayList<>(curves));
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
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

    public List<DrawingOptionalCurve> getCurves() {
        return curves;
    }

    public DrawingCurve getTrendlineCurve() {
        return trendlineCurve;
    }

    public HorizontalLabelShowStyle getCoeffLabelStyle() {
        return coeffLabelStyle;
    }

    public HorizontalLabelShowStyle getNameLabelStyle() {
        return nameLabelStyle;
    }

    public HorizontalLabelShowStyle getPriceLabelStyle() {
        return priceLabelStyle;
    }

    @Override
    public long getRightTimeBound() {
        // The extension matters only if at least one curve is drawn. If rightExtended is true but
        // every curve is hidden, or the list is empty, anyMatch is false and the finite bound
        // below is used.
        if (rightExtended && curves.stream().anyMatch(DrawingHideableCurve::isVisible)) {
            return Long.MAX_VALUE;
        }
        // Takes the later of the two anchor times; start 200 and end 700 give 700, and so does the
        // reverse order.
        return Long.max(start.getTime(), end.getTime());
    }

    @Override
    public DrawingBuilder<?> toBuilder() {
        return new QuadrantLinesBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        QuadrantLinesData that = (QuadrantLinesData) o;

        // The cheap primitive and enum comparisons run before the Objects.equals calls on the
        // points, the list and the trendline. List equality depends on element order.
        return leftExtended == that.leftExtended
                && rightExtended == that.rightExtended
                && coeffLabelStyle == that.coeffLabelStyle
                && nameLabelStyle == that.nameLabelStyle
                && priceLabelStyle == that.priceLabelStyle
                && Objects.equals(start, that.start)
                && Objects.equals(end, that.end)
                && Objects.equals(curves, that.curves)
                && Objects.equals(trendlineCurve, that.trendlineCurve);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the booleans and takes super.hashCode as its first element, so the
        // result still depends on the base fields that equals checks through super.equals.
        return Objects.hash(
                super.hashCode(),
                coeffLabelStyle,
                nameLabelStyle,
                priceLabelStyle,
                leftExtended,
                rightExtended,
                start,
                end,
                curves,
                trendlineCurve
        );
    }

    @Override
    public String toString() {
        return super.toString() +
                "coeffLabelStyle=" + coeffLabelStyle +
                ", nameLabelStyle=" + nameLabelStyle +
                ", priceLabelStyle=" + priceLabelStyle +
                ", leftExtended=" + leftExtended +
                ", rightExtended=" + rightExtended +
                ", start=" + start +
                ", end=" + end +
                ", curves=" + curves +
                ", trendlineCurve=" + trendlineCurve +
                '}';
    }
}
