/*
 * Gives the grouping painter the group states GroupingArea builds, plus the look and feel and the
 * rules for visibility and highlighting. It also defines GroupState, the per-group bracket data
 * used for painting and hit testing. GroupingArea writes mouseOverGroup and
 * highlightedByOneOrderGroupId directly and calls paintGroups with a fresh list on each paint; the
 * painter reads that list back through getGroups.
 */
package com.fenvetro.toschart.core.groupingarea;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.orderalerts.ChartedOrderBasedPaintable;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.OrderShowType;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * View instances of grouping area. Basically implements {@link GroupingPainterContext}.
 * Responsible for drawing grouping area and grouping area bounds.
 */
public class GroupingAreaView implements GroupingPainterContext {

    /**
     * Strip width: three brackets of GROUP_WIDTH 8 with no indent, matching the painter built
     * below.
     */
    public final static int TOTAL_WIDTH = 24;
    private static final int GROUP_WIDTH = 8;

    /**
     * Written by GroupingArea only while no drag is running.
     */
    protected GroupState mouseOverGroup; // mouse over grouping area
    private List<Group> groups;
    private final GroupingPainter painter;

    /**
     * 0 means no order hovered; drawn groups always have nonzero ids.
     */
    protected long highlightedByOneOrderGroupId = 0; // order under cursor
    private final ChartContext context;

	public GroupingAreaView(ChartContext context) {
        this.context = context;
        // Right-side brackets, no indent, 8 px per group and at most 3 groups, giving 3 × 8 = 24
        // px, the same as TOTAL_WIDTH.
        painter = new GroupingPainter(this, BracketType.RIGHT, 0, GROUP_WIDTH, 3);
	}

    protected int getCurrentWidth() {
        if (!isGroupShowing()) {
            return 0;
        }
        return TOTAL_WIDTH;
    }

    public void paintGroups(Graphics2D g, List<GroupingAreaView.GroupState> groups) {
        // Copied so the painter keeps a fixed snapshot even when GroupingArea clears its own list
        // on the next prepareGroups.
        this.groups = new ArrayList<>(groups);
        painter.paint(g);
    }

    @Override
    public Collection<Group> getGroups(Graphics g) {
        // The Graphics argument is ignored; groups is null until paintGroups has run.
        return Collections.unmodifiableList(groups);
    }

    @Override
    public ChartLookAndFeel getChartLookAndFeel() {
        return context.getLookAndFeel();
    }

    @Override
    public boolean isGroupShowing() {
        // Hidden when orders are not shown or the chart is narrow, which also makes
        // getCurrentWidth return 0.
        return context.getCommonStyleSettings().getOrderShowMode() != OrderShowType.DO_NOT_SHOW && !context.isChartWidthSmall();
    }

    @Override
    public boolean isHighlighted(Group group) {
        // A group lights up either because one of its orders is hovered or because its bracket is.
        return group.getGroupId() == highlightedByOneOrderGroupId || (mouseOverGroup != null && mouseOverGroup.groupId == group.getGroupId());
    }

    /**
     * Contain group information for drawing grouping area.
     */
    public static class GroupState implements Group {

        private static final int LEFT_BRACKET_BOUND_OFFSET = 1;
        /**
         * Hit span for slot index: x from index*8+1 to index*8+9, e.g. index 1 covers 9 to 17.
         */
        private static final int RIGHT_BRACKET_BOUND_OFFSET = 1 + GROUP_WIDTH;

        public final long groupId;
        public final int bracketXCoordinateLeft, bracketXCoordinateRight;
        /**
         * Pixel offset from dragging; rows are recomputed from the orders' prices plus this offset
         * on every call.
         */
        private int delta;
        private final List<ChartedOrderBasedPaintable<?>> groupOrders;
        private final GroupingColor color;

        public GroupState(long groupId, List<ChartedOrderBasedPaintable<?>> groupOrders, int index, GroupingColor color) {
            // Copied so later changes to the caller's list don't alter the group.
            this.groupOrders = new ArrayList<>(groupOrders);
            this.color = color;
            this.bracketXCoordinateLeft = index * GROUP_WIDTH + LEFT_BRACKET_BOUND_OFFSET;
            this.bracketXCoordinateRight = index * GROUP_WIDTH + RIGHT_BRACKET_BOUND_OFFSET;
            this.groupId = groupId;
        }

        @Override
        public long getGroupId() {
            return groupId;
        }

        @Override
        public int getTop() {
            // Recomputes rows on each call and needs at least one visible order, as TreeSet.first
            // throws on an empty set.
            return coords(delta).first();
        }

        @Override
        public int getBottom() {
            return coords(delta).last();
        }

        @Override
        public GroupingColor getGroupingColor() {
            return color;
        }

        @Override
        public SortedSet<Integer> getCoords() {
            return coords(delta);
        }

        private TreeSet<Integer> coords(int yDelta) {
            return GroupingArea.getCoords(groupOrders, yDelta);
        }

        public List<ChartedOrderBasedPaintable<?>> getGroupOrders() {
            return Collections.unmodifiableList(groupOrders);
        }

        public boolean isMouseOver(Point relative) {
            // Inclusive on all four sides, within the rows spanned by the group's orders at the
            // current delta.
            return relative.y >= getTop() && relative.y <= getBottom() &&
                    relative.x >= bracketXCoordinateLeft && relative.x <= bracketXCoordinateRight;
        }

        public int getYDelta() {
            return delta;
        }

        @Override
        public void setDelta(int yDelta) {
            delta = yDelta;
        }

        @Override
        public boolean equals(Object o) {
            // Equal by group id only, so a state rebuilt by the next paint matches the earlier
            // one, both for hover-change checks and as a HashMap key in the painter.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GroupState that = (GroupState) o;
            return groupId == that.groupId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(groupId);
        }

    }
}
