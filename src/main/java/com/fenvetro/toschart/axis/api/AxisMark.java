/*
 * Immutable pairing of an integer axis coordinate with the value placed there. It does not
 * override equals, so two marks are equal only when they are the same object.
 */
package com.fenvetro.toschart.axis.api;

import org.jetbrains.annotations.NonNls;

public final class AxisMark<T> {
    private final int coordinate;
    private final T value;

    public AxisMark(int coordinate, T value) {
        this.coordinate = coordinate;
        this.value = value;
    }

    public int getCoordinate() {
        return coordinate;
    }

    public T getValue() {
        return value;
    }

    @NonNls
    @Override
    public String toString() {
        return "AxisMark{" +
            "coordinate=" + coordinate +
            ", value=" + value +
            '}';
    }
}
