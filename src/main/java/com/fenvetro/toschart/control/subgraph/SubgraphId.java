/*
 * Identifies a subgraph by a string and compares by that string alone. Three fixed ids exist;
 * every other id is "Subgraph" followed by an integer. The comparator puts Symbol, Volume and
 * Likefolio first in that order, then sorts the rest by numeric suffix, and createNewForSet picks
 * the next free suffix.
 */
package com.fenvetro.toschart.control.subgraph;

import java.util.Comparator;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Unique identifier for a {@link com.fenvetro.toschart.control.subgraph.SubGraph}
 */
@NonNls
public class SubgraphId {
    public static final SubgraphId SYMBOL_ID = new SubgraphId("Symbol");
    public static final SubgraphId VOLUME_ID = new SubgraphId("Volume");
    public static final SubgraphId LIKEFOLIO_ID = new SubgraphId("Likefolio");
    private static final String ID_PREFIX = "Subgraph";

    public static final Comparator<SubgraphId> SUBGRAPH_ID_COMPARATOR = new Comparator<SubgraphId>() {
        @Override
        public int compare(SubgraphId subgraphId1, SubgraphId subgraphId2) {
            // Numeric ids compare as numbers, so Subgraph2 sorts before Subgraph10. Two ids that
            // are neither fixed nor of the prefixed numeric form make getLowerIndex throw.
            if (subgraphId1.equals(subgraphId2)) {
                return 0;
            }
            if (SYMBOL_ID.equals(subgraphId1)) {
                return -1;
            }
            if (SYMBOL_ID.equals(subgraphId2)) {
                return 1;
            }
            if (VOLUME_ID.equals(subgraphId1)) {
                return -1;
            }
            if (VOLUME_ID.equals(subgraphId2)) {
                return 1;
            }

            if (LIKEFOLIO_ID.equals(subgraphId1)) {
                return -1;
            }
            if (LIKEFOLIO_ID.equals(subgraphId2)) {
                return 1;
            }

            int lowerIndex1 = getLowerIndex(subgraphId1);
            int lowerIndex2 = getLowerIndex(subgraphId2);

            return Integer.compare(lowerIndex1, lowerIndex2);
        }
    };

    private final String id;

    public SubgraphId(String id) {
        this.id = id;
    }

    public static SubgraphId createByIndex(int index) {
        return new SubgraphId(ID_PREFIX + index);
    }

    public static boolean isUpperSubgraph(SubgraphId id) {
        // Likefolio is not counted as an upper subgraph.
        return SYMBOL_ID.equals(id) || VOLUME_ID.equals(id);
    }

    public static SubgraphId createNewForSet(Set<SubgraphId> subgraphIds) {
        // Returns one past the largest suffix: {Symbol, Subgraph1, Subgraph3} gives Subgraph4, and
        // an empty set gives Subgraph1. A prefixed id without a numeric suffix makes parsing
        // throw.
        int maxId = 0;
        for (SubgraphId subgraphId : subgraphIds) {
            if (subgraphId.getId().startsWith(ID_PREFIX)) {
                maxId = Math.max(maxId, getLowerIndex(subgraphId));
            }
        }
        return new SubgraphId(ID_PREFIX + (maxId + 1));
    }

    public static int getLowerIndex(SubgraphId subgraphId) {
        // Parses everything after the prefix without checking that the prefix is present, so an id
        // with a shorter or non-numeric tail throws.
        return Integer.parseInt(subgraphId.getId().substring(ID_PREFIX.length()));
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof SubgraphId)) { return false; }
        SubgraphId that = (SubgraphId) o;
        // A null id equals only another null id.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
