package com.fenvetro.toschart.fred.dataprovider.transformation;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

/**
 * Transformation which calculates change, percent change, exponential change, etc.
 */
class ChangeTransformation implements Transformation {
  private final BiFunction<Double, Double, Double> transformationFunction;
  private final int prevItemShift;

  /**
   * Constructs transformation with specified function and previous item shift equals to 1
   *
   * @param transformationFunction transformation function
   */
  public ChangeTransformation(BiFunction<Double, Double, Double> transformationFunction) {
    this(transformationFunction, 1);
  }

  /**
   * Constructs transformation with specified function and previous item shift
   *
   * @param transformationFunction transformation function
   * @param prevItemShift          shift of previous item from current one
   */
  public ChangeTransformation(BiFunction<Double, Double, Double> transformationFunction, int prevItemShift) {
    this.transformationFunction = transformationFunction;
    this.prevItemShift = prevItemShift;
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
    final NavigableMap<Long, Double> result = new TreeMap<>();
    // The result keeps every input key, and the first prevItemShift keys get NaN. A shift of 12
    // with 5 points gives five NaN values and nothing else.
    fillEmptyHead(data, result);

    // With no more than prevItemShift items, every output value is already NaN. An empty input
    // gives an empty result.
    if (data.size() > prevItemShift) {
      transform(data, result);
    }

    return result;
  }

  private void transform(NavigableMap<Long, Double> src, NavigableMap<Long, Double> dest) {
    final Iterator<Map.Entry<Long, Double>> currItemIterator = src.entrySet().iterator();

    // prevItemShift is 1 by default
    for (int j = 0; j < prevItemShift; j++) {
      if (currItemIterator.hasNext()) {
        currItemIterator.next();
      } else {
        throw new IllegalStateException("Can't iterate through source data");
      }
    }

    // This iterator trails the first one by prevItemShift entries, so points are paired by
    // position, not by time. A gap in the series shifts which points are compared.
    final Iterator<Map.Entry<Long, Double>> prevItemIterator = src.entrySet().iterator();

    while (currItemIterator.hasNext()) {
      final Map.Entry<Long, Double> currItem = currItemIterator.next();
      final Map.Entry<Long, Double> prevItem = prevItemIterator.next();

      // Dividing a nonzero value by a zero previous value gives an infinite result, which is
      // stored as NaN. A NaN input yields NaN.
      final double value = filterValue(transformationFunction.apply(prevItem.getValue(), currItem.getValue()));
      dest.put(currItem.getKey(), value);
    }
  }

  private void fillEmptyHead(NavigableMap<Long, Double> src, NavigableMap<Long, Double> dest) {
    // prevItemShift is 1 by default
    final int emptyHeadLength = Math.min(src.size(), prevItemShift);
    // take prevItemShift items from time series and fill them with empty data
    int i = 0;
    for (Long time : src.keySet()) {
      if (i >= emptyHeadLength) {
        break;
      }

      dest.put(time, Double.NaN);
      i++;
    }
  }
}
