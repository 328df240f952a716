/*
 * Holds an immutable record of a two-point drawing with left and right extension flags,
 * coefficient and price label styles, a trendline curve and a list of optional level curves. The
 * constructor rejects null references and stores a read-only copy of the curve list.
 * getRightTimeBound reaches Long.MAX_VALUE only when right extension is on and some level curve is
 * visible; leftExtended plays no part in it. equals, hashCode and toString all walk the same
 * fields, and toBuilder seeds a builder from the instance.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.FibonacciRetracementsBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FibonacciRetracementsData extends DrawingData {

    private static final long serialVersionUID = 1L;

    /**
     * The short JSON keys "lExt" and "rExt" come from the SerializedName annotations, so renaming
     * the Java fields leaves the stored format unchanged.
     */
    @SerializedName("lExt")
    private final boolean leftExtended;
    @SerializedName("rExt")
    private final boolean rightExtended;
    private final HorizontalLabelShowStyle coeffStyle;
    private final HorizontalLabelShowStyle priceStyle;
    private final DrawingPoint start;
    private final DrawingPoint end;
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;
    @SerializedName("fibCurves")
    private final List<DrawingOptionalCurve> fibonacciCurves;

    public FibonacciRetracementsData(String name, boolean leftExtended, boolean rightExtended,
            HorizontalLabelShowStyle coeffStyle, HorizontalLabelShowStyle priceStyle, DrawingPoint start,
            DrawingPoint end, DrawingCurve trendlineCurve, List<DrawingOptionalCurve> fibonacciCurves) {
        super(name);
        this.leftExtended = leftExtended;
        this.rightExtended = rightExtended;
        this.coeffStyle = Objects.requireNonNull(coeffStyle);
        this.priceStyle = Objects.requireNonNull(priceStyle);
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
        // The null check runs before the copy. The copy detaches the stored list from the caller's
        // list, and unmodifiableList makes the list from getFibonacciCurves read-only, so add or
        // remove on it throws UnsupportedOperationException.
        Objects.requireNonNull(fibonacciCurves);
        this.fibonacciCurves = Collections.unmodifiableList(new ArrayList<>(fibonacciCurves));
    }

    public boolean isLeftExtended() {
        return leftExtended;
    }

    public boolean isRightExtended() {
        return rightExtended;
    }

    public HorizontalLabelShowStyle getCoeffStyle() {
        return coeffStyle;
    }

    public HorizontalLabelShowStyle getPriceStyle() {
        return priceStyle;
    }

    public DrawingPoint getStart() {
        return start;
    }

    public DrawingPoint getEnd() {
        return end;
    }

    public DrawingCurve getTrendlineCurve() {
        return trendlineCurve;
    }

    public List<DrawingOptionalCurve> getFibonacciCurves() {
        return fibonacciCurves;
    }

    @Override
    public long getRightTimeBound() {
        // Only the right flag can make the bound unbounded. anyMatch stops at the first visible
        // curve and Long.MAX_VALUE is returned.
        if (rightExtended && fibonacciCurves.stream().anyMatch(DrawingHideableCurve::isVisible)) {
            return Long.MAX_VALUE;
        }
        // Otherwise the later of the two anchor times is used: start 500 and end 200 give 500, so
        // a drawing placed right to left still reports its rightmost point.
        return Long.max(start.getTime(), end.getTime());
    }

    @Override
    public FibonacciRetracementsBuilder toBuilder() {
        return new FibonacciRetracementsBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class and equal inherited fields before any field declared here
        // is compared.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FibonacciRetracementsData that = (FibonacciRetracementsData) o;

        if (leftExtended != that.leftExtended) return false;
        if (rightExtended != that.rightExtended) return false;
        if (coeffStyle != that.coeffStyle) return false;
        if (priceStyle != that.priceStyle) return false;
        if (!start.equals(that.start)) return false;
        if (!end.equals(that.end)) return false;
        if (!trendlineCurve.equals(that.trendlineCurve)) return false;
        return fibonacciCurves.equals(that.fibonacciCurves);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals in a fixed chain with multiplier 31; each boolean adds 1
        // or 0.
        int result = super.hashCode();
        result = 31 * result + (leftExtended ? 1 : 0);
        result = 31 * result + (rightExtended ? 1 : 0);
        result = 31 * result + coeffStyle.hashCode();
        result = 31 * result + priceStyle.hashCode();
        result = 31 * result + start.hashCode();
        result = 31 * result + end.hashCode();
        result = 31 * result + trendlineCurve.hashCode();
        result = 31 * result + fibonacciCurves.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "leftExtended=" + leftExtended +
                ", rightExtended=" + rightExtended +
                ", coeffStyle=" + coeffStyle +
                ", priceStyle=" + priceStyle +
                ", start=" + start +
                ", end=" + end +
                ", trendlineCurve=" + trendlineCurve +
                ", fibonacciCurves=" + fibonacciCurves;
    }

}
