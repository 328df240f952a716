/*
 * Immutable data for an arcs drawing: two anchor points, x and y aspect ratios, an ordered list of
 * optional curves and one trendline curve. The constructor rejects a null point, list or trendline
 * curve and stores its own unmodifiable copy of the list. toBuilder hands this instance to
 * FibonacciArcsBuilder, and equals, hashCode and toString cover every field declared here.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.FibonacciArcsBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Describes data, specific only for Fibonacci Arcs ({@link DrawingType#FIBONACCI_ARCS}) drawing type
 *
 * @see DrawingData
 */
public class FibonacciArcsData extends DrawingData {

  private static final long serialVersionUID = 1L;

  private final DrawingPoint start;
  private final DrawingPoint end;
  /**
   * Gson writes these under the short keys xRatio and yRatio, so renaming the Java fields keeps
   * stored JSON readable.
   */
  @SerializedName("xRatio")
  private final double xAspectRatio;
  @SerializedName("yRatio")
  private final double yAspectRatio;
  @SerializedName("fibCurves")
  private final List<DrawingOptionalCurve> fibonacciCurves;
  @SerializedName("trendCurve")
  private final DrawingCurve trendlineCurve;

  public FibonacciArcsData(String name, DrawingPoint start, DrawingPoint end, double xAspectRatio, double yAspectRatio,
                           List<DrawingOptionalCurve> fibonacciCurves, DrawingCurve trendlineCurve) {
    super(name);
    this.start = Objects.requireNonNull(start);
    this.end = Objects.requireNonNull(end);
    this.xAspectRatio = xAspectRatio;
    this.yAspectRatio = yAspectRatio;
    Objects.requireNonNull(fibonacciCurves);
    // Copying first means later edits to the caller's list do not reach this object, and the
    // wrapper makes getFibonacciCurves read-only, so mutating calls on it throw
    // UnsupportedOperationException.
    this.fibonacciCurves = Collections.unmodifiableList(new ArrayList<>(fibonacciCurves));
    this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
  }

  public DrawingPoint getStart() {
    return start;
  }

  public DrawingPoint getEnd() {
    return end;
  }

  public double getXAspectRatio() {
    return xAspectRatio;
  }

  public double getYAspectRatio() {
    return yAspectRatio;
  }

  public List<DrawingOptionalCurve> getFibonacciCurves() {
    return fibonacciCurves;
  }

  public DrawingCurve getTrendlineCurve() {
    return trendlineCurve;
  }

  @Override
  public long getRightTimeBound() {
    // The points may be in either time order: a start at time 200 and an end at 150 give 200.
    return Long.max(start.getTime(), end.getTime());
  }

  @Override
  public FibonacciArcsBuilder toBuilder() {
    return new FibonacciArcsBuilder(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    FibonacciArcsData that = (FibonacciArcsData) o;

    // Equality ignores anything held by DrawingData, since super.equals is not consulted; the
    // curve list comparison is order-sensitive.
    if (Double.compare(that.xAspectRatio, xAspectRatio) != 0) {
      return false;
    }
    if (Double.compare(that.yAspectRatio, yAspectRatio) != 0) {
      return false;
    }
    if (!start.equals(that.start)) {
      return false;
    }
    if (!end.equals(that.end)) {
      return false;
    }
    if (!fibonacciCurves.equals(that.fibonacciCurves)) {
      return false;
    }
    return trendlineCurve.equals(that.trendlineCurve);
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    result = start.hashCode();
    result = 31 * result + end.hashCode();
    temp = Double.doubleToLongBits(xAspectRatio);
    // Folds the 64 bits of the double into an int the same way Double.hashCode does, matching
    // Double.compare in equals so that NaN ratios hash alike.
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(yAspectRatio);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + fibonacciCurves.hashCode();
    result = 31 * result + trendlineCurve.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return super.toString() +
        "start=" + start +
        ", end=" + end +
        ", xAspectRatio=" + xAspectRatio +
        ", yAspectRatio=" + yAspectRatio +
        ", fibonacciCurves=" + fibonacciCurves +
        ", trendlineCurve=" + trendlineCurve;
  }

}
