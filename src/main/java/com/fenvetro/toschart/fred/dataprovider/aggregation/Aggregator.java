/*
 * Accumulates doubles, reduces them to one result, and resets for reuse.
 */
package com.fenvetro.toschart.fred.dataprovider.aggregation;

public interface Aggregator {

    void addValue(double value);

    double aggregate();

    void clear();
}
