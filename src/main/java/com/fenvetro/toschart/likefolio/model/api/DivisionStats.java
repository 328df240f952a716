/*
 * Holds one division's id, name, total mention count and its aggregations. The constructor copies
 * the caller's list, so later changes to that list do not reach this object.
 */
package com.fenvetro.toschart.likefolio.model.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Container for stats of one specific division
 */
public class DivisionStats implements Serializable {
    private static final long serialVersionUID = 0L;
    private final String name;
    private final int id;
    private final long totalMentions;
    private final List<StatsAggregation> statsAggregations;

    public DivisionStats(final int id, final String name, final long totalMentions,
                         final List<StatsAggregation> statsAggregations) {
        this.name = name;
        this.totalMentions = totalMentions;
        this.statsAggregations = new ArrayList<>(statsAggregations);
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public long getTotalMentions() {
        return totalMentions;
    }

    /**
     * Each call wraps the internal copy in a read-only view, so callers can read the stats but
     * adding or removing throws UnsupportedOperationException.
     */
    public List<StatsAggregation> getStats() {
        return Collections.unmodifiableList(statsAggregations);
    }
}
