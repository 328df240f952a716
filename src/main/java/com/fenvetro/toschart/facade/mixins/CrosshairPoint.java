/*
 * Describes the crosshair position relative to a chart subgraph as one of three Location cases,
 * each backed by a private subclass made through the static factories. A point in the current
 * subgraph carries x, y, time and value. A point in another subgraph carries only x and time. An
 * out point carries nothing, and getters for data a case lacks throw
 * UnsupportedOperationException, so callers should check getLocation first. The converter-based
 * factories work out time, and in the current subgraph value, from screen coordinates.
 */
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.YAxisConverter;

import java.awt.Point;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NonNls;

/**
 * The constructor is private, so the three nested classes are the only subtypes.
 */
public abstract class CrosshairPoint {
    private final Location location;

    public enum Location {
        IN_CURRENT_SUBGRAPH,
        IN_OTHER_SUBGRAPH,
        OUT
    }

    public Location getLocation() {
        return location;
    }

    public abstract int getX();
    public abstract int getY();
    public abstract long getTime();
    public abstract double getValue();

    /**
     * Uses the int getters, so it throws for an out point or a point in another subgraph.
     */
    public Point2D toPoint() {
        return new Point(getX(), getY());
    }


    /**
     * Coordinates are truncated by the int cast: (10.7, 20.2) becomes x=10, y=20.
     */
    public static CrosshairPoint inCurrentSubgraph(Point2D point, long time, double value) {
        return new ThisSubgraphPoint((int) point.getX(), (int) point.getY(), time, value);
    }

    /**
     * getYConverter(null) gives the current subgraph's Y converter. Value comes from the unrounded
     * y. The fractional visible index is truncated toward zero before lookup, so x mapping to
     * index 3.9 uses the time of index 3.
     */
    public static CrosshairPoint inCurrentSubgraph(Point2D point, ConvertersAndFormatters converters) {
        YAxisConverter converter = converters.getYConverter(null); // for current subgraph
        double value = converter.convertCoordinateToValue(point.getY());
        int visibleIndex = (int) converters.getXConverter().convertCoordinateToVisibleIndex(point.getX());
        long time = converters.getTimeAxisConverter().convertVisibleIndexToTime(visibleIndex);
        return new ThisSubgraphPoint((int) point.getX(), (int) point.getY(), time, value);
    }

    public static CrosshairPoint inOtherSubgraph(int x, long time) {
        return new OtherSubgraphPoint(x, time);
    }

    /**
     * Same index truncation as the current-subgraph case, but no Y or value is derived.
     */
    public static CrosshairPoint inOtherSubgraph(int x, ConvertersAndFormatters converters) {
        int visibleIndex = (int) converters.getXConverter().convertCoordinateToVisibleIndex(x);
        long time = converters.getTimeAxisConverter().convertVisibleIndexToTime(visibleIndex);
        return inOtherSubgraph(x, time);
    }

    /**
     * A new instance is made on each call; it holds no data.
     */
    public static CrosshairPoint outOfSubgraphs() {
        return new OutPoint();
    }


    private CrosshairPoint(Location location) {
        this.location = location;
    }

    private static class ThisSubgraphPoint extends CrosshairPoint {
        private final int x;
        private final int y;
        private final long time;
        private final double value;

        ThisSubgraphPoint(int x, int y, long time, double value) {
            super(CrosshairPoint.Location.IN_CURRENT_SUBGRAPH);
            this.x = x;
            this.y = y;
            this.time = time;
            this.value = value;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public double getValue() {
            return value;
        }

        @Override
        @NonNls
        public String toString() {
            return "ThisSubgraphPoint{" +
                    "x=" + x +
                    ", y=" + y +
                    ", time=" + time +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * Has x and time only, because the Y scale of the subgraph the pointer is over does not apply
     * here.
     */
    private static class OtherSubgraphPoint extends CrosshairPoint {
        private final int x;
        private final long time;

        OtherSubgraphPoint(int x, long time) {
            super(CrosshairPoint.Location.IN_OTHER_SUBGRAPH);
            this.x = x;
            this.time = time;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            throw new UnsupportedOperationException("This point is in other subgraph and has no Y coordinate");
        }

        @Override
        public double getValue() {
            throw new UnsupportedOperationException("This point is in other subgraph and has no value");
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        @NonNls
        public String toString() {
            return "OtherSubgraphPoint{" +
                    "x=" + x +
                    ", time=" + time +
                    '}';
        }
    }

    /**
     * Every coordinate getter throws; no toString override, so it prints the default Object form.
     */
    private static class OutPoint extends CrosshairPoint {
        OutPoint() {
            super(CrosshairPoint.Location.OUT);
        }

        @Override
        public int getX() {
            throw new UnsupportedOperationException("This point is out and has no X coordinate");
        }

        @Override
        public int getY() {
            throw new UnsupportedOperationException("This point is out and has no Y coordinate");
        }

        @Override
        public double getValue() {
            throw new UnsupportedOperationException("This point is out and has no Y coordinate and value");
        }

        @Override
        public long getTime() {
            throw new UnsupportedOperationException("This point is out and has no X coordinate and time");
        }
    }
}
