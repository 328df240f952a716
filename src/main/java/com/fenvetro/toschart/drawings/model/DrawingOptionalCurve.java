/*
 * Extends a hideable curve with one extra double, coeff, which takes part in equality, hashing and
 * the text form alongside the inherited color, style, width and visibility.
 */
package com.fenvetro.toschart.drawings.model;

import java.util.Objects;

/**
 * Visual representation of a {@link DrawingHideableCurve} that can be hidden, with an additional parameter coeff
 */
public class DrawingOptionalCurve extends DrawingHideableCurve {

  private static final long serialVersionUID = 1L;
  private final double coeff;

  public DrawingOptionalCurve(DrawingColor color, DrawingCurve.LineStyle style, int width, boolean visible, double coeff) {
    super(color, style, width, visible);
    this.coeff = coeff;
  }

  public double getCoeff() {
    return coeff;
  }


  @Override
  public String toString() {
    return "DrawingOptionalCurve{" +
        "visible=" + isVisible() +
        ", coeff=" + coeff +
        ", color=" + getColor() +
        ", style=" + getStyle() +
        ", width=" + getWidth() +
        "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requiring the exact class means a DrawingOptionalCurve never equals a plain
    // DrawingHideableCurve or an instance of a further subclass, even when the inherited fields
    // match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    DrawingOptionalCurve that = (DrawingOptionalCurve) o;
    // Double.compare keeps equality consistent with hashCode: NaN equals NaN, while 0.0 and -0.0
    // differ.
    return Double.compare(that.coeff, coeff) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), coeff);
  }
}
