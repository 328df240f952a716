package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;

/**
 * Immutable anchor point of a drawing: a time (milliseconds) and a price value.
 * The NA point ({@link #createNaPoint()}) stands for a point that is not set yet.
 */
public class DrawingPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final long NA_TIME = Long.MIN_VALUE;

    private final long time;
    private final double value;

    public DrawingPoint(long time, double value) {
        this.time = time;
        this.value = value;
    }

    /**
     * @return a point that is not set: no time and a NaN value
     */
    public static DrawingPoint createNaPoint() {
        return new DrawingPoint(NA_TIME, Double.NaN);
    }

    public boolean isNa() {
        return time == NA_TIME;
    }

    public long getTime() {
        return time;
    }

    public double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrawingPoint that = (DrawingPoint) o;
        return time == that.time && Double.compare(that.value, value) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(value);
        return 31 * Long.hashCode(time) + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return isNa() ? "DrawingPoint{NA}" : "DrawingPoint{time=" + time + ", value=" + value + "}";
    }
}
