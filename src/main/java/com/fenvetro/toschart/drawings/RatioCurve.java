/*
 * A level curve whose coefficient is the ratio numerator : denominator, displayed with both parts
 * formatted and ordered by that ratio.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.model.Utils;

import java.util.Objects;

public class RatioCurve extends CoefficientCurve implements Comparable<RatioCurve> {

  private double numerator;
  private double denominator;

  public RatioCurve(double numerator, double denominator, CustomColor color, int style, int width, boolean hidden) {
    super(color, style, width, hidden);
    this.numerator = numerator;
    this.denominator = denominator;
  }

  /**
   * Defaults to a 1 : 1 ratio.
   */
  public RatioCurve() {
    numerator = 1;
    denominator = 1;
  }

  public RatioCurve(RatioCurve curve) {
    super(curve);
    this.numerator = curve.getNumerator();
    this.denominator = curve.getDenominator();
  }

  @Override
  public double getKoeff() {
    // Plain double division, so a zero denominator gives infinity or NaN before the quotient is
    // passed to TosMath.round with precision argument 3.
    return TosMath.round(numerator / denominator, 3);
  }

  @Override
  public int compareTo(RatioCurve o) {
    // Ordering uses the rounded quotient, so 1 : 2 and 2 : 4 compare as 0 even though equals tells
    // them apart by their raw fields.
    return Double.compare(this.getKoeff(), o.getKoeff());
  }

  public double getNumerator() {
    return numerator;
  }

  public String getFormattedNumerator() {
    return Utils.coefFormat(numerator);
  }

  public void setNumerator(double numerator) {
    this.numerator = numerator;
  }

  public double getDenominator() {
    return denominator;
  }

  public String getFormattedDenominator() {
    return Utils.coefFormat(denominator);
  }

  public void setDenominator(double denominator) {
    this.denominator = denominator;
  }
  
  @Override
  public String getCurveName() {
    return Utils.coefFormat(numerator) + " : " + Utils.coefFormat(denominator);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires an exact class match, so a subclass instance never equals a RatioCurve.
    // Double.compare treats NaN as equal to NaN and keeps 0.0 and -0.0 apart.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    RatioCurve that = (RatioCurve) o;
    return Double.compare(that.numerator, numerator) == 0 &&
            Double.compare(that.denominator, denominator) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), numerator, denominator);
  }

}
