/*
 * Scales a wrapped data series by a close-price coefficient and returns NaN wherever the close or
 * the data value is NaN. getValue records the earliest non-NaN close index it has seen, and
 * calculateCoeff uses that index as the lower bound when it searches outward from the zero-level
 * bar for a usable close.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.dataprovider.DoubleSeq;

public class PercentDataHolder implements DoubleSeq {
  private final DoubleSeq data;
  private final DoubleSeq closePlot;
  private final ChartContext context;

  /**
   * Stays -1 until getValue first meets a non-NaN close, then keeps the lowest such index seen.
   */
  private int firstSignificantIndex = -1;

  public PercentDataHolder(DoubleSeq data, DoubleSeq closePlot, ChartContext context) {
    this.data = data;
    this.closePlot = closePlot;
    this.context = context;
  }

  /**
   * Checks j (backward) before i (forward) on each step, so ties go to the earlier bar; e.g. NaN
   * at 5 with closes at 4 and 6 returns 4. Indices below fsi snap to fsi, which is also the
   * fallback.
   */
  private int calcNearestNotNaNIndex(int index, int fsi) {
    if (index < fsi) {
      return fsi;
    }
    int j = index;
    int dataAmount = context.getDataAmount();
    for (int i = index; j >= fsi || i < dataAmount; ++i) {
      if (j >= fsi && !Double.isNaN(closePlot.getValue(j))) {
        return j;
      }
      --j;
      if (i > index && i < dataAmount && !Double.isNaN(closePlot.getValue(i))) {
        return i;
      }
    }
    return fsi;
  }

  @Override
  public double getValue(int index) {
    if (Double.isNaN(closePlot.getValue(index))) {
      return Double.NaN;
    }
    updateFirstSignificantIndex(index);
    double val = data.getValue(index);
    if (Double.isNaN(val)) {
      return Double.NaN;
    }
    return val * calculateCoeff();
  }

  private void updateFirstSignificantIndex(int index) {
    if (firstSignificantIndex < 0) {
      for (firstSignificantIndex = 0; firstSignificantIndex <= index && Double.isNaN(closePlot.getValue(firstSignificantIndex)); firstSignificantIndex++)
        ;
    }
    if (index < firstSignificantIndex) {
      firstSignificantIndex = index;
    }
  }

  public double calculateCoeff() {
    int nindex = 0;
    // A zero-level time of -1 leaves the reference at bar 0.
    long zeroLevelTime = context.getCommonStyleSettings().getZeroLevelTime();
    if (zeroLevelTime != -1L) {
      nindex = context.getBaseModel().calculateXindex(zeroLevelTime);
    }
    return closePlot.getValue(calcNearestNotNaNIndex(nindex, firstSignificantIndex));
  }
}
