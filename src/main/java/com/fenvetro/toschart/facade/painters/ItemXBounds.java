package com.fenvetro.toschart.facade.painters;

/**
 * Container class for x bounds of item on graphics.
 * Bounds are kept as double, but always cast to int in getters
 */
public final class ItemXBounds {
    private final double from;
    private final double to;

    public ItemXBounds(double from, double to) {
        assert from <= to;
        this.from = from;
        this.to = to;
    }

    public int getFrom() { return (int)from; }

    public int getTo() { return (int)to; }

    /**
     * Truncates the double difference, so it can differ from getTo() - getFrom(): from 1.6, to 3.4
     * gives 1, not 2.
     */
    public int getWidth() {
        return (int)(to - from);
    }

    public int getCenter() {
        return (int)((to + from) / 2);
    }
}
