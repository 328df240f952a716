package com.fenvetro.toschart.core.groupingarea;

import java.util.SortedSet;

/**
 * Generic interface for group of orders.
 */
public interface Group {
    /**
     * Returns group ID.
     * @return groupID
     */
    long getGroupId();

    /**
     * Returns top coordinate of group area.
     * @return top coordinate of group area
     */
    int getTop();

    /**
     * Returns bottom coordinate of group area.
     * @return bottom coordinate of group area
     */
    int getBottom();

    /**
     * Returns color of this group
     * @return {@code GroupingColor}
     * @see GroupingColor
     */
    GroupingColor getGroupingColor();

    /**
     * Returns set (ordered) of all Y coordinates of the group.
     * @return ordered set of coordinates
     */
    SortedSet<Integer> getCoords();

    /**
     * Sets Y shift for group orders.
     * @param yDelta Y shift for group orders
     */
    void setDelta(int yDelta);

}
