/*
 * Adds a visibility flag to a curve, stored by Gson under the key vsbl, and includes it in
 * equality, hashing and text output.
 */
package com.fenvetro.toschart.drawings.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Defines the curve property of the drawing for hideable curves
 *
 * @see DrawingCurve
 */
public class DrawingHideableCurve extends DrawingCurve {
    private static final long serialVersionUID = -4346104318142178949L;

    /** Is the curve visible or not */
    @SerializedName("vsbl")
    private final boolean visible;

    public DrawingHideableCurve(DrawingColor color, LineStyle style, int width, boolean visible) {
        super(color, style, width);
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "DrawingHideableCurve{" +
            "visible=" + visible +
            "} " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass check, a curve of any other class, including a plain
        // DrawingCurve, never equals this one here; the inherited fields are compared before the
        // flag.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DrawingHideableCurve that = (DrawingHideableCurve) o;

        return visible == that.visible;
    }

    @Override
    public int hashCode() {
        // Objects.hash mixes the inherited hash with the boxed flag, so equal curves hash equally.
        return Objects.hash(super.hashCode(), visible);
    }
}
