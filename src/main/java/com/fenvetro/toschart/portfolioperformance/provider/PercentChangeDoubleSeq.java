/*
 * Read-only view that returns each value as percent change from the value at the holder's index.
 * It is recomputed on every read, so it follows changes to both the values and the index.
 */
package com.fenvetro.toschart.portfolioperformance.provider;

import com.fenvetro.toschart.core.dataprovider.DoubleSeq;
import com.fenvetro.toschart.core.dataprovider.ObjectHolder;

class PercentChangeDoubleSeq implements DoubleSeq {

  private final DoubleSeq values;
  private final ObjectHolder<Integer> initialIndexHolder;

  public PercentChangeDoubleSeq(DoubleSeq values,
      ObjectHolder<Integer> initialIndexHolder) {
    this.values = values;
    this.initialIndexHolder = initialIndexHolder;
  }

  @Override
  public double getValue(int index) {
    double initial = values.getValue(initialIndexHolder.getValue());
    double current = values.getValue(index);

    // Example: initial 200 and current 250 give 25.0. An initial value of 0 yields an infinite or
    // NaN result under floating-point division.
    return ((current - initial) / initial) * 100;
  }

}
