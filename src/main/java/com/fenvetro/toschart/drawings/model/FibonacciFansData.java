/*
 * Holds the immutable saved form of a Fibonacci fans drawing: two anchor points, the list of
 * optional Fibonacci curves and the trend line curve. The constructor rejects any null part.
 * toBuilder seeds a FibonacciFansBuilder from this data, which is the way to derive a changed
 * copy. Equality covers the name and every part, with the curve list compared in order.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.FibonacciFansBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Describes data, specific only for Fibonacci Fans ({@link DrawingType#FIBONACCI_FANS}) drawing type
 *
 * @see DrawingData
 */
public class FibonacciFansData extends DrawingData {
    private static final long serialVersionUID = 1L;

    private final DrawingPoint start;
    private final DrawingPoint end;
    /**
     * Gson reads and writes this field under the JSON key fibCurves instead of the field name.
     */
    @SerializedName("fibCurves")
    private final List<DrawingOptionalCurve> fibonacciCurves;
    /**
     * Gson reads and writes this field under the JSON key trendCurve.
     */
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;

    public FibonacciFansData(String name, DrawingPoint start, DrawingPoint end,
                             List<DrawingOptionalCurve> fibonacciCurves, DrawingCurve trendlineCurve) {
        super(name);
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        // The list is copied and wrapped, so later changes to the caller's list do not show, and
        // the getter hands out a read-only view.
        this.fibonacciCurves = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(fibonacciCurves)));
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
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
        // The fan lines start at the first point and run through the second one to the right edge.
        return Long.MAX_VALUE;
    }

    @Override
    public FibonacciFansBuilder toBuilder() {
        // The builder starts from this data's values; the data itself is never changed.
        return new FibonacciFansBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FibonacciFansData that = (FibonacciFansData) o;
        // List equals compares element by element in order, so the same curves in another order
        // make the data unequal.
        return start.equals(that.start) && end.equals(that.end) &&
            fibonacciCurves.equals(that.fibonacciCurves) && trendlineCurve.equals(that.trendlineCurve);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), start, end, fibonacciCurves, trendlineCurve);
    }

    @Override
    public String toString() {
        return super.toString() +
            ", start=" + start +
            ", end=" + end +
            ", fibonacciCurves=" + fibonacciCurves +
            ", trendlineCurve=" + trendlineCurve;
    }
}
