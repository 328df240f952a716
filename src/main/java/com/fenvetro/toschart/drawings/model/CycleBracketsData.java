/*
 * Describes cycle brackets placed at a given period from a start time, painted as arcs or lines
 * with one shared curve. Style and curve must be non-null, while period and time are stored
 * unchecked. The right time bound is Long.MAX_VALUE for any start time.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.CycleBracketsBuilder;

import java.util.Objects;

/**
 * Settings of the CycleBrackets drawing.
 */
public class CycleBracketsData extends DrawingData {

    public enum PaintingStyle {
        ARCS,
        LINES
    }

    /** Styles of painting */
    private final PaintingStyle paintingStyle;

    /** Period between two brackets */
    private final int period;

    /** Start time */
    private final long time;

    /** Curve of all lines */
    private final DrawingCurve curve;

    public CycleBracketsData(
        String name,
        PaintingStyle paintingStyle,
        int period,
        long time,
        DrawingCurve curve)
    {
        super(name);
        this.time = time;
        this.paintingStyle = Objects.requireNonNull(paintingStyle);
        this.period = period;
        this.curve = Objects.requireNonNull(curve);
    }

    public PaintingStyle getPaintingStyle() {
        return paintingStyle;
    }

    public int getPeriod() {
        return period;
    }

    public DrawingCurve getCurve() {
        return curve;
    }

    public long getTime() {
        return time;
    }

    @Override
    public long getRightTimeBound() {
        // Returns Long.MAX_VALUE regardless of time or period, so the drawing is never cut off on
        // the right.
        return Long.MAX_VALUE;
    }

    @Override
    public CycleBracketsBuilder toBuilder() {
        return new CycleBracketsBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass keeps subclasses unequal; the fields checked after the base class are the same
        // ones combined in hashCode.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CycleBracketsData that = (CycleBracketsData) o;

        if (period != that.period) return false;
        if (time != that.time) return false;
        if (paintingStyle != that.paintingStyle) return false;
        return curve.equals(that.curve);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + paintingStyle.hashCode();
        result = 31 * result + period;
        // Folds the long start time into an int by xoring its halves: time 4294967301, which is
        // 2^32 + 5, gives 4, the same as Long.hashCode.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + curve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
            "paintingStyle=" + paintingStyle +
            ", period=" + period +
            ", time=" + time +
            ", curve=" + curve;
    }
}
