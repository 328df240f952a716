/*
 * Totals the non-NaN values and starts from NaN, so an empty total stays NaN instead of 0. The
 * first real value replaces NaN, so 1, NaN, 2 gives 3.
 */
package com.fenvetro.toschart.fred.dataprovider.aggregation;

class SumAggregator implements Aggregator {

    private double result = Double.NaN;

    @Override
    public void addValue(double value) {
        if (!Double.isNaN(value)) {
            if (!Double.isNaN(result)) {
                result += value;
            } else {
                result = value;
            }
        }
    }

    @Override
    public double aggregate() {
        return result;
    }

    @Override
    public void clear() {
        result = Double.NaN;
    }
}
