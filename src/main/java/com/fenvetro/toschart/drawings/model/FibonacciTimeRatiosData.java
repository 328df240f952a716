/*
 * Holds the immutable settings and geometry of a Fibonacci time ratios drawing: two anchor points,
 * top and bottom extension flags, label styles, a ratio calculation mode, a list of ratio curves
 * and a trendline curve. The constructor rejects null for every object argument other than name
 * and copies the curve list, so an instance does not change after creation. getRightTimeBound
 * reports the later anchor time to the DrawingData base. toBuilder passes this instance to
 * FibonacciTimeRatiosBuilder for edited copies. Gson field names are shortened through
 * SerializedName, so changing those annotation values changes the stored format.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.FibonacciTimeRatiosBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FibonacciTimeRatiosData extends DrawingData {

    private static final long serialVersionUID = 1L;
    /**
     * Serialized as tExt. It is stored and compared but not read by getRightTimeBound, so
     * extension does not widen the reported time range.
     */
    @SerializedName("tExt")
    private final boolean topExtended;
    @SerializedName("bExt")
    private final boolean bottomExtended;
    private final StartRatioPosition startRatio;
    private final VerticalLabelShowStyle coeffStyle;
    private final VerticalLabelShowStyle dateStyle;
    @SerializedName("ratioCalc")
    private final RatioCalculationType ratioCalculation;
    private final DrawingPoint start;
    private final DrawingPoint end;
    @SerializedName("fibCurves")
    private final List<DrawingOptionalCurve> fibonacciCurves;
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;

    public FibonacciTimeRatiosData(String name, boolean topExtended, boolean bottomExtended,
                                   StartRatioPosition startRatio,
                                   VerticalLabelShowStyle coeffStyle, VerticalLabelShowStyle dateStyle,
                                   RatioCalculationType ratioCalculation, DrawingPoint start, DrawingPoint end,
                                   List<DrawingOptionalCurve> fibonacciCurves, DrawingCurve trendlineCurve) {
        super(name);
        this.topExtended = topExtended;
        this.bottomExtended = bottomExtended;
        // Null checks run before assignment, so a bad argument fails at construction rather than
        // later in equals or hashCode, which dereference these fields without guards.
        this.startRatio = Objects.requireNonNull(startRatio);
        this.coeffStyle = Objects.requireNonNull(coeffStyle);
        this.dateStyle = Objects.requireNonNull(dateStyle);
        this.ratioCalculation = Objects.requireNonNull(ratioCalculation);
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        Objects.requireNonNull(fibonacciCurves);
        // The curves are copied into a new list and wrapped as unmodifiable. Later changes to the
        // caller's list do not reach this drawing, and callers of getFibonacciCurves cannot add or
        // remove curves.
        this.fibonacciCurves = Collections.unmodifiableList(new ArrayList<>(fibonacciCurves));
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
    }

    public boolean isTopExtended() {
        return topExtended;
    }

    public boolean isBottomExtended() {
        return bottomExtended;
    }

    public StartRatioPosition getStartRatio() {
        return startRatio;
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

    public List<DrawingOptionalCurve> getFibonacciCurves() {
        return fibonacciCurves;
    }

    public DrawingCurve getTrendlineCurve() {
        return trendlineCurve;
    }

    @Override
    public long getRightTimeBound() {
        // The anchors may come in either order, so the later time is taken; start 1000 and end 400
        // give 1000.
        return Long.max(start.getTime(), end.getTime());
    }

    @Override
    public FibonacciTimeRatiosBuilder toBuilder() {
        return new FibonacciTimeRatiosBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class comparison must pass before any field here is checked.
        if (!super.equals(o)) return false;

        FibonacciTimeRatiosData that = (FibonacciTimeRatiosData) o;

        if (topExtended != that.topExtended) return false;
        if (bottomExtended != that.bottomExtended) return false;
        // Enum fields are compared by identity, which is exact for enum constants.
        if (startRatio != that.startRatio) return false;
        if (coeffStyle != that.coeffStyle) return false;
        if (dateStyle != that.dateStyle) return false;
        if (ratioCalculation != that.ratioCalculation) return false;
        if (!start.equals(that.start)) return false;
        if (!end.equals(that.end)) return false;
        // List equality goes element by element in order, so the same curves in a different order
        // make the drawings unequal.
        if (!fibonacciCurves.equals(that.fibonacciCurves)) return false;
        return trendlineCurve.equals(that.trendlineCurve);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, seeded with the base hash, so equal
        // drawings hash alike.
        int result = super.hashCode();
        result = 31 * result + (topExtended ? 1 : 0);
        result = 31 * result + (bottomExtended ? 1 : 0);
        result = 31 * result + startRatio.hashCode();
        result = 31 * result + coeffStyle.hashCode();
        result = 31 * result + dateStyle.hashCode();
        result = 31 * result + ratioCalculation.hashCode();
        result = 31 * result + start.hashCode();
        result = 31 * result + end.hashCode();
        result = 31 * result + fibonacciCurves.hashCode();
        result = 31 * result + trendlineCurve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "topExtended=" + topExtended +
                ", bottomExtended=" + bottomExtended +
                ", startRatio=" + startRatio +
                ", coeffStyle=" + coeffStyle +
                ", dateStyle=" + dateStyle +
                ", ratioCalculation=" + ratioCalculation +
                ", start=" + start +
                ", end=" + end +
                ", fibonacciCurves=" + fibonacciCurves +
                ", trendlineCurve=" + trendlineCurve;
    }

    /**
     * Gson writes BEGIN as B and END as E; the value is held in startRatio.
     */
    public enum StartRatioPosition {
        @SerializedName("B")
        BEGIN,
        @SerializedName("E")
        END;
    }
}
