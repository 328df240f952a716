/*
 * Range of one estimate, its high and low, plus a single value.
 */
package com.fenvetro.toschart.earnings.fitallchart.model;

public interface EstimateData {
    double getHigh();
    double getLow();
    double getValue();
}
