package com.fenvetro.toschart.fred.dataprovider.transformation;

import java.util.NavigableMap;

/**
 * Modifies time-value series. Series values can be changed accordingly the
 * interface user's implementation.
 */
public interface Transformation {
  /**
   * Transforms the source data to new data accordingly the
   * interface user's implementation.
   *
   * @param data original data to transform
   * @return transformed data
   */
  NavigableMap<Long, Double> transform(NavigableMap<Long, Double> data);
}
