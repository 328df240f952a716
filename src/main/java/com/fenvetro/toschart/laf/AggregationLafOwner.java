/*
 * Exposes an AggregationLookAndFeel to callers that need aggregation-period icons and menu colors.
 */
package com.fenvetro.toschart.laf;

public interface AggregationLafOwner {

    AggregationLookAndFeel getAggregationLookAndFeel();
}
