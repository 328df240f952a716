package com.fenvetro.toschart.model;

import java.io.Serializable;

/**
 * A point on the chart: a time (milliseconds) and a value on the price axis.
 * A new point (no-arg constructor) is undefined until its time is set; {@link #UNDEFINED_POINT} marks
 * a point that is not set.
 */
public class ChartingPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final long UNDEFINED_TIME = Long.MIN_VALUE;

    /** The shared point that is not set. Callers compare with it and copy it, never change it. */
    public static final ChartingPoint UNDEFINED_POINT = new ChartingPoint();

    private long time;
    private double value;

    public ChartingPoint() {
        this(UNDEFINED_TIME, Double.NaN);
    }

    public ChartingPoint(long time, double value) {
        this.time = time;
        this.value = value;
    }

    public ChartingPoint(ChartingPoint point) {
        this(point.time, point.value);
    }

    /**
     * @return true for null and for a point that equals {@link #UNDEFINED_POINT}
     */
    public static boolean isUndefined(ChartingPoint point) {
        return point == null || UNDEFINED_POINT.equals(point);
    }

    public ChartingPoint copy() {
        return new ChartingPoint(this);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChartingPoint that = (ChartingPoint) o;
        return time == that.time && Double.compare(that.value, value) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(value);
        return 31 * Long.hashCode(time) + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "ChartingPoint{time=" + time + ", value=" + value + "}";
    }
}
