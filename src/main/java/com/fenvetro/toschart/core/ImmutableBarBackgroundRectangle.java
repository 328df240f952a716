/*
 * Immutable value describing a colored background band over a bar range and a value range, with a
 * transparency. Equality and hashing cover every field. Two rectangles with the same bars, bounds,
 * color and transparency are therefore interchangeable as keys in sets and maps.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import org.jetbrains.annotations.NonNls;

public class ImmutableBarBackgroundRectangle {
    
    private final int fromBar;
    private final int toBar;
    private final double from;
    private final double to;
    private final CustomColor color;
    private final double transparency;

    public ImmutableBarBackgroundRectangle(int bar,
                                           double from,
                                           double to,
                                           CustomColor color,
                                           double transparency) {
        // Single-bar form: fromBar and toBar are both set to bar.
        this(bar, bar, from, to, color, transparency);
    }

    public ImmutableBarBackgroundRectangle(int fromBar,
                                           int toBar,
                                           double from,
                                           double to,
                                           CustomColor color,
                                           double transparency) {
        this.fromBar = fromBar;
        this.toBar = toBar;
        this.from = from;
        this.to = to;
        this.color = color;
        this.transparency = transparency;
    }

    public int getFromBar() {
        return fromBar;
    }

    public int getToBar() {
        return toBar;
    }

    public double getFrom() {
        return from;
    }

    public double getTo() {
        return to;
    }

    public CustomColor getColor() {
        return color;
    }

    public double getTransparency() {
        return transparency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImmutableBarBackgroundRectangle that = (ImmutableBarBackgroundRectangle) o;

        // Doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 count as
        // different.
        if (Double.compare(that.from, from) != 0) return false;
        if (fromBar != that.fromBar) return false;
        if (Double.compare(that.to, to) != 0) return false;
        if (toBar != that.toBar) return false;
        if (Double.compare(that.transparency, transparency) != 0) return false;
        // Color equality delegates to CustomColor.equals, and two null colors count as equal.
        if (color != null ? !color.equals(that.color) : that.color != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = fromBar;
        result = 31 * result + toBar;
        // Any zero hashes to 0, because -0.0 != +0.0 is false. Other values fold their 64 bits by
        // XOR of the high and low halves.
        temp = from != +0.0d ? Double.doubleToLongBits(from) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = to != +0.0d ? Double.doubleToLongBits(to) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // A null color contributes 0 to the hash.
        result = 31 * result + (color != null ? color.hashCode() : 0);
        temp = transparency != +0.0d ? Double.doubleToLongBits(transparency) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "ImmutableBarBackgroundRectangle{" +
                "fromBar=" + fromBar +
                ", toBar=" + toBar +
                ", from=" + from +
                ", to=" + to +
                ", color=" + color +
                ", transparency=" + transparency +
                '}';
    }
}
