/*
 * Callbacks a GroupingPainter uses to get the groups to draw, the look and feel, and whether to
 * draw or highlight.
 */
package com.fenvetro.toschart.core.groupingarea;

import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Graphics;
import java.util.Collection;

public interface GroupingPainterContext {
    public Collection<Group> getGroups(Graphics g);
    public ChartLookAndFeel getChartLookAndFeel();
    public boolean isGroupShowing();
    public boolean isHighlighted(Group group);
}
