/*
 * Two kinds of estimate the chart can select between, EPS and REVENUE.
 */
package com.fenvetro.toschart.earnings.fitallchart.model;

public enum EstimateType {
    EPS,
    REVENUE
}
