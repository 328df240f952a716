/*
 * Holds an immutable record of a three-point drawing with top and bottom extension flags,
 * coefficient and date label styles, a ratio calculation setting, a list of optional level curves,
 * and curves for the trendline and the extension line. The constructor rejects null references and
 * stores a read-only copy of the curve list. Unlike FibonacciExtensionsData and
 * FibonacciRetracementsData, neither extension flag affects getRightTimeBound, which is always the
 * latest of the three anchor times. equals, hashCode and toString cover the same fields, and
 * toBuilder seeds a builder from the instance.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.FibonacciTimeExtensionsBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FibonacciTimeExtensionsData extends DrawingData {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized as "tExt" and "bExt". Here these flags only feed the accessors, equality, hashing
     * and the string form.
     */
    @SerializedName("tExt")
    private final boolean topExtended;
    @SerializedName("bExt")
    private final boolean bottomExtended;
    private final VerticalLabelShowStyle coeffStyle;
    private final VerticalLabelShowStyle dateStyle;
    /**
     * Stored in JSON under "ratioCalc". It is required: the constructor checks it for null and
     * equals compares it by reference.
     */
    @SerializedName("ratioCalc")
    private final RatioCalculationType ratioCalculation;
    private final DrawingPoint start;
    private final DrawingPoint end;
    private final DrawingPoint middle;
    /**
     * The level curves are stored under "fibCurves" as an unmodifiable copy, and their order
     * counts in both equals and hashCode.
     */
    @SerializedName("fibCurves")
    private final List<DrawingOptionalCurve> fibonacciCurves;
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;
    @SerializedName("extCurve")
    private final DrawingCurve extensionCurve;

    public FibonacciTimeExtensionsData(String name, boolean topExtended, boolean bottomExtended,
            VerticalLabelShowStyle coeffStyle, VerticalLabelShowStyle dateStyle,
            RatioCalculationType ratioCalculation, DrawingPoint start, DrawingPoint end, DrawingPoint middle,
            List<DrawingOptionalCurve> fibonacciCurves, DrawingCurve trendlineCurve, DrawingCurve extensionCurve) {
        super(name);
        this.topExtended = topExtended;
        this.bottomExtended = bottomExtended;
        this.coeffStyle = Objects.requireNonNull(coeffStyle);
        this.dateStyle = Objects.requireNonNull(dateStyle);
        this.ratioCalculation = Objects.requireNonNull(ratioCalculation);
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.middle = Objects.requireNonNull(middle);
        // The null check comes first, so a missing list fails with NullPointerException before the
        // copy. Because of the shallow ArrayList copy, replacing entries in the caller's list
        // later leaves this instance unchanged.
        Objects.requireNonNull(fibonacciCurves);
        this.fibonacciCurves = Collections.unmodifiableList(new ArrayList<>(fibonacciCurves));
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
        this.extensionCurve = Objects.requireNonNull(extensionCurve);
    }

    public boolean isTopExtended() {
        return topExtended;
    }

    public boolean isBottomExtended() {
        return bottomExtended;
    }

    public VerticalLabelShowStyle getCoeffStyle() {
        return coeffStyle;
    }

    public VerticalLabelShowStyle getDateStyle() {
        return dateStyle;
    }

    public RatioCalculationType getRatioCalculation() {
        return ratioCalculation;
    }

    public DrawingPoint getStart() {
        return start;
    }

    public DrawingPoint getEnd() {
        return end;
    }

    public DrawingPoint getMiddle() {
        return middle;
    }

    public List<DrawingOptionalCurve> getFibonacciCurves() {
        return fibonacciCurves;
    }

    public DrawingCurve getTrendlineCurve() {
        return trendlineCurve;
    }

    public DrawingCurve getExtensionCurve() {
        return extensionCurve;
    }

    @Override
    public long getRightTimeBound() {
        // The bound is finite whatever the extension flags say. Start 100, middle 250 and end 180
        // give 250, so the middle point can be the rightmost one.
        return Long.max(start.getTime(), Long.max(middle.getTime(), end.getTime()));
    }

    @Override
    public FibonacciTimeExtensionsBuilder toBuilder() {
        return new FibonacciTimeExtensionsBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FibonacciTimeExtensionsData that = (FibonacciTimeExtensionsData) o;

        if (topExtended != that.topExtended) return false;
        if (bottomExtended != that.bottomExtended) return false;
        // The two styles and the ratio setting are compared with !=, by reference.
        if (coeffStyle != that.coeffStyle) return false;
        if (dateStyle != that.dateStyle) return false;
        if (ratioCalculation != that.ratioCalculation) return false;
        if (!start.equals(that.start)) return false;
        if (!end.equals(that.end)) return false;
        if (!middle.equals(that.middle)) return false;
        if (!fibonacciCurves.equals(that.fibonacciCurves)) return false;
        if (!trendlineCurve.equals(that.trendlineCurve)) return false;
        return extensionCurve.equals(that.extensionCurve);
    }

    @Override
    public int hashCode() {
        // The hash follows the field order of equals, with each boolean as 1 or 0 and a multiply
        // by 31 at each step. The list hash depends on curve order.
        int result = super.hashCode();
        result = 31 * result + (topExtended ? 1 : 0);
        result = 31 * result + (bottomExtended ? 1 : 0);
        result = 31 * result + coeffStyle.hashCode();
        result = 31 * result + dateStyle.hashCode();
        result = 31 * result + ratioCalculation.hashCode();
        result = 31 * result + start.hashCode();
        result = 31 * result + end.hashCode();
        result = 31 * result + middle.hashCode();
        result = 31 * result + fibonacciCurves.hashCode();
        result = 31 * result + trendlineCurve.hashCode();
        result = 31 * result + extensionCurve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "topExtended=" + topExtended +
                ", bottomExtended=" + bottomExtended +
                ", coeffStyle=" + coeffStyle +
                ", dateStyle=" + dateStyle +
                ", ratioCalculation=" + ratioCalculation +
                ", start=" + start +
                ", end=" + end +
                ", middle=" + middle +
                ", fibonacciCurves=" + fibonacciCurves +
                ", trendlineCurve=" + trendlineCurve +
                ", extensionCurve=" + extensionCurve;
    }

}
