package com.fenvetro.toschart.facade.mixins;

import org.jetbrains.annotations.NonNls;

/**
 * This class represent bounds of prices on the specified subgraph.
 */
public class PriceBounds {

    private final double min;
    private final double max;

    private PriceBounds(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Creates a new price bounds object based on min and max.
     */
    public static PriceBounds create(double min, double max) {
        // Both bounds must be finite, and min must not exceed max. Equal min and max are allowed.
        if (Double.isNaN(min) || Double.isInfinite(min)) {
            throw new IllegalArgumentException("invalid min: " + min);
        }
        if (Double.isNaN(max) || Double.isInfinite(max)) {
            throw new IllegalArgumentException("invalid max: " + max);
        }
        if (min > max) {
            throw new IllegalArgumentException("invalid min/max: " + min + " / " + max);
        }
        return new PriceBounds(min, max);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    @Override
    @NonNls
    public String toString() {
        return "PriceBounds{" +
            "min=" + min +
            ", max=" + max +
            '}';
    }

    /**
     * This object represents absence of price bounds.
     */
    public static final PriceBounds NO_BOUNDS = new PriceBounds(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);

    /**
     * Returns bounds covering both this and the other bounds.
     */
    public PriceBounds combine(PriceBounds other) {
        // NO_BOUNDS holds inverted infinities that create would reject. Combining it with itself
        // returns it directly. Combined with real bounds, min and max pick the real values, e.g.
        // NO_BOUNDS with [1, 5] gives [1, 5].
        if (this == other && other == NO_BOUNDS) {
            return NO_BOUNDS;
        }
        double min = Math.min(this.min, other.min);
        double max = Math.max(this.max, other.max);
        return create(min, max);
    }
}
