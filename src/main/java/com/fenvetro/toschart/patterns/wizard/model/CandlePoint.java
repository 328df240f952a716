/*
 * Identifies one price point (high, low, open or close) of one pattern item as an immutable value,
 * which comparison conditions use for each of their two sides.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;

public final class CandlePoint {
    private final PatternItem.PatternItemWithHloc patternItem;
    private final CandlePointType type;

    /**
     * Both arguments must be non-null, or a NullPointerException is thrown here, so the getters
     * never return null.
     */
    public CandlePoint(PatternItem.PatternItemWithHloc patternItem, CandlePointType type) {
        this.patternItem = Objects.requireNonNull(patternItem);
        this.type = Objects.requireNonNull(type);
    }

    public PatternItem.PatternItemWithHloc getPatternItem() {
        return patternItem;
    }

    public CandlePointType getType() {
        return type;
    }

    /**
     * Two points are equal when their items are equal by the item's own equals and their types are
     * the same constant. hashCode combines the same two fields, which keeps the two methods
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CandlePoint that = (CandlePoint) o;

        if (!patternItem.equals(that.patternItem)) {
            return false;
        }
        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result = patternItem.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "CandlePoint{" +
                "patternItem=" + patternItem +
                ", type=" + type +
                '}';
    }
}
