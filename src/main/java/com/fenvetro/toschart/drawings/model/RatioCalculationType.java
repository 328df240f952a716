/*
 * The values held in the ratioCalculation field of FibonacciTimeRatiosData; Gson writes the
 * constant names unchanged.
 */
package com.fenvetro.toschart.drawings.model;

public enum RatioCalculationType {
    BARS, TIME
}
