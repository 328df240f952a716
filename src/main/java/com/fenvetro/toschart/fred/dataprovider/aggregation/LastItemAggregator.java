/*
 * Keeps the most recent non-NaN value, so adding 1, 2, NaN yields 2. Before any real value, and
 * after clear, the result is NaN.
 */
package com.fenvetro.toschart.fred.dataprovider.aggregation;

class LastItemAggregator implements Aggregator {

    double result = Double.NaN;

    @Override
    public void addValue(double value) {
        if (!Double.isNaN(value)) {
            result = value;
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
