/*
 * Serializable result pairing a Description with the aggregation period and chart range it was
 * produced for, compared by all three values.
 */
package com.fenvetro.toschart.describer.api;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class DescriptionTriple implements Serializable {
    private static final long serialVersionUID = 5833419524357576508L;

    private final Description description;

    private final ChartRange range;

    private final ChartAggregationPeriod aggregationPeriod;

    /**
     * Arguments are stored as passed. The getters and equals depend on them being non-null, as the
     * annotations require.
     */
    public DescriptionTriple(@NotNull Description description, @NotNull ChartAggregationPeriod aggregationPeriod, @NotNull ChartRange range) {
        this.description = description;
        this.aggregationPeriod = aggregationPeriod;
        this.range = range;
    }

    @NotNull
    public Description getDescription() {
        return description;
    }

    @NotNull
    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    @NotNull
    public ChartRange getRange() {
        return range;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DescriptionTriple that = (DescriptionTriple) o;
        // Two triples are equal only when description, range and period all match. A Success and a
        // Failure never compare equal, because the Description subclasses check their exact class.
        return description.equals(that.description) &&
                range.equals(that.range) && aggregationPeriod.equals(that.aggregationPeriod);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, in a fixed order, so equal triples
        // hash alike.
        int result = description.hashCode();
        result = 31 * result + range.hashCode();
        result = 31 * result + aggregationPeriod.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DescriptionTriple{" +
                "description=" + description +
                ", range=" + range +
                ", aggregationPeriod=" + aggregationPeriod +
                '}';
    }
}
