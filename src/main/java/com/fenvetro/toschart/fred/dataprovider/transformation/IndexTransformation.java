package com.fenvetro.toschart.fred.dataprovider.transformation;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Transformation which transforms original data to index. Index value is taken from the value closest to the index
 * date and if original data has no non-NaN value then the data is returned in original form.
 */
class IndexTransformation implements Transformation {
  private final long indexTime;

  /**
   * Constructs index transformation to convert original data to index one.
   *
   * @param indexTime time for which index should be 100
   */
  public IndexTransformation(long indexTime) {
    this.indexTime = indexTime;
  }

  /**
   * Returns NaN if value is infinite. All other values remain unchanged.
   *
   * @param value value to filter
   * @return NaN if value is infinite, otherwise - value itself
   */
  private static double filterValue(double value) {
    return Double.isInfinite(value) ? Double.NaN : value;
  }

  @Override
  public NavigableMap<Long, Double> transform(NavigableMap<Long, Double> data) {
    final double indexValue = findClosestValue(data);

    // Even here a new map is returned, never the input itself.
    if (Double.isNaN(indexValue)) {
      // if no non-NaN value found return copy of original data
      return new TreeMap<>(data);
    }

    // This scales the data so the closest value becomes 100. A closest value of 50 gives a
    // multiplier of 2, so 75 becomes 150. A zero closest value makes every result NaN, and NaN
    // source values stay NaN.
    final double valueMultiplier = 100 / indexValue;

    final NavigableMap<Long, Double> result = new TreeMap<>();

    for (Map.Entry<Long, Double> srcEntry: data.entrySet()) {
      result.put(srcEntry.getKey(), filterValue(srcEntry.getValue() * valueMultiplier));
    }

    return result;
  }

  /**
   * Returns non-NaN value which is closest to index time. If two times are equally close to index time
   * then the value of the earlier one is returned.
   *
   * @param data time-value data
   * @return the closest value to index time, or NaN if there is none
   */
  private double findClosestValue(NavigableMap<Long, Double> data) {
    double closest = Double.NaN;
    long minDelta = Long.MAX_VALUE;
    for (Map.Entry<Long, Double> entry : data.entrySet()) {
      long currDelta = Math.abs(entry.getKey() - indexTime);
      double currValue = entry.getValue();
      // NaN values are skipped
      if ((currDelta < minDelta) && (!Double.isNaN(currValue))) {
        // Keys are visited in ascending order and the comparison is strict, so on a tie the
        // earlier entry wins.
        minDelta = currDelta;
        closest = currValue;
      }
    }

    return closest;
  }
}
