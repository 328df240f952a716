package com.fenvetro.toschart.drawings.labelbox;

/**
 * The quadrant, seen from its attach point, in which a label box is drawn.
 */
public enum LabelBoxOrientation {
    NORTHWEST(true, false),
    NORTHEAST(true, true),
    SOUTHEAST(false, true),
    SOUTHWEST(false, false);

    private final boolean north;
    private final boolean east;

    LabelBoxOrientation(boolean north, boolean east) {
        this.north = north;
        this.east = east;
    }

    /**
     * True when the box lies above its attach point.
     */
    public boolean isNorth() {
        return north;
    }

    /**
     * True when the box lies right of its attach point.
     */
    public boolean isEast() {
        return east;
    }
}
