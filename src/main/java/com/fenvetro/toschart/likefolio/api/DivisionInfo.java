/*
 * Holds one division's name, id and total mention count, with fields set once and equality over
 * all three.
 */
package com.fenvetro.toschart.likefolio.api;

/**
 * A division (source) of Likefolio mentions with its total mention count.
 */
public class DivisionInfo {
    private final String name;
    private final long totalMentions;
    private final int id;

    public DivisionInfo(String name, long totalMentions, int id) {
        this.name = name;
        this.totalMentions = totalMentions;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getTotalMentions() {
        return totalMentions;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DivisionInfo that = (DivisionInfo) o;
        // A null name equals only another null name; id and count must match exactly.
        return totalMentions == that.totalMentions && id == that.id
                && (name != null ? name.equals(that.name) : that.name == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // The long count is folded to an int by XOR of its high and low halves, the same mixing
        // Long.hashCode uses, so equal objects hash alike.
        result = 31 * result + (int) (totalMentions ^ (totalMentions >>> 32));
        return 31 * result + id;
    }
}
