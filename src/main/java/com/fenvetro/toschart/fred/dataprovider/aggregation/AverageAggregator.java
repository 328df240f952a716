/*
 * Computes the mean of the non-NaN values added, skipping NaN, so 2, NaN, 4 gives 3. With nothing
 * counted, aggregate returns NaN instead of dividing by zero.
 */
package com.fenvetro.toschart.fred.dataprovider.aggregation;

class AverageAggregator implements Aggregator {

    private double sum;
    private int count;

    @Override
    public void addValue(double value) {
        if (!Double.isNaN(value)) {
            sum += value;
            count++;
        }
    }

    @Override
    public double aggregate() {
        if (count == 0) {
            return Double.NaN;
        }
        return sum / count;
    }

    @Override
    public void clear() {
        sum = 0.0;
        count = 0;
    }
}
