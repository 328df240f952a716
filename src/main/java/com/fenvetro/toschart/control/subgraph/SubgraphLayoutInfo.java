package com.fenvetro.toschart.control.subgraph;

/**
 * Saved layout of one subgraph: its height and whether it is hidden. Immutable; saved charts
 * rebuild it through the constructor from the "height" and "hidden" properties.
 */
public class SubgraphLayoutInfo {
    private final int height;
    private final boolean hidden;

    public SubgraphLayoutInfo(int height, boolean hidden) {
        this.height = height;
        this.hidden = hidden;
    }

    public int getHeight() {
        return height;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubgraphLayoutInfo that = (SubgraphLayoutInfo) o;
        return height == that.height && hidden == that.hidden;
    }

    @Override
    public int hashCode() {
        return 31 * height + (hidden ? 1 : 0);
    }

    @Override
    public String toString() {
        return "SubgraphLayoutInfo{height=" + height + ", hidden=" + hidden + '}';
    }
}
