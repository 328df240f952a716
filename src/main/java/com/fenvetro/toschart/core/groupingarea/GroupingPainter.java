/*
 * Draws one bracket per group, up to maxGroups, in slots groupWidth apart. Each bracket is a
 * rounded outline clipped to a vertical bar with end hooks, plus tick marks at the group's middle
 * rows and an icon centered on the bar. Colors, icon and line thickness come from the context's
 * look and feel, and highlighted groups use the highlight color; LEFT brackets are drawn mirrored.
 * Each paint also records a small hit rectangle per drawn group, which isMouseOver checks.
 */
package com.fenvetro.toschart.core.groupingarea;

import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;

public class GroupingPainter {

    /**
     * Line thickness in font-size units, converted to pixels on each paint.
     */
    private static final float FS_LINE = 0.1f;

    private final GroupingPainterContext context;
    private final BracketType bracketType;
    private final int indent;
    private final int groupWidth;
    private final int maxGroups;

    /**
     * Hit rectangles from the last paint only; cleared at the start of each paint.
     */
    private final Map<Group, Rectangle> groupRects = new HashMap<>();

    public GroupingPainter(GroupingPainterContext context, BracketType bracketType, int indent, int groupWidth, int maxGroups) {
        this.context = context;
        this.bracketType = bracketType;
        this.indent = indent;
        this.groupWidth = groupWidth;
        this.maxGroups = maxGroups;
    }

    public void paint(Graphics2D g) {
        if (context == null || !context.isGroupShowing()) {
            return;
        }
        ChartLookAndFeel laf = context.getChartLookAndFeel();
        if (laf == null) {
            return;
        }
        Icon icon = laf.getGroupOrderIcon();
        int lineThickness = laf.getFontSizeConverter().convertFontSizeToPixels(FS_LINE);
        int offsetSize = 3;

        // Works on a copy so stroke, transform and clip changes are dropped by dispose at the end.
        g = (Graphics2D) g.create();
        g.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));

        // all groups
        Collection<Group> groups = context.getGroups(g);
        // Width of the drawn slots, e.g. 3 groups of 8 px and indent 0 give 24; used as the mirror
        // axis.
        int width = groupWidth * Math.min(groups.size(), maxGroups) + indent * 2;

        if (bracketType == BracketType.LEFT) {
            // Maps x to width − x, so LEFT brackets mirror the RIGHT layout inside the same width.
            g.transform(new AffineTransform(-1, 0, 0, 1, width, 0));
        }

        int index = 0;
        groupRects.clear();
        Shape originalClip = g.getClip();
        g.setStroke(new BasicStroke(lineThickness));

        // paint lines for all groups
        for (Iterator<Group> it = groups.iterator(); it.hasNext() && index < maxGroups; index++) {
            // Groups past maxGroups are never reached, so they get no hit rectangle and
            // isMouseOver is false for them.
            Group group = it.next();
            Color groupingColor;
            if (isHighlighted(group)) {
                groupingColor = laf.getHighlightGroupingColor(group.getGroupingColor());
            } else {
                groupingColor = laf.getGroupingColor(group.getGroupingColor());
            }
            g.setColor(groupingColor);
            // Bar x for a slot: with offsetSize 3 and indent 0, index 0 gives 4 and index 1 gives
            // 12.
            int x = index * groupWidth + offsetSize + indent + 1;
            int top = group.getTop();
            int bottom = group.getBottom();
            // Top and bottom rows are skipped because the bracket hooks already mark them; only
            // rows in between get a tick.
            for (int y : group.getCoords()) {
                if (y != top && y != bottom) {
                    // painting dot
                    g.fillRect(x - offsetSize, y, offsetSize + lineThickness, lineThickness);
                }
            }

            // painting icon
            int iconX = x + lineThickness/2 - icon.getIconWidth()/2;
            // Centered vertically between the group's top and bottom rows.
            int iconY = (group.getTop() + group.getBottom())/2 - + icon.getIconHeight()/2;
            icon.paintIcon(null, g, iconX, iconY);

            // painting bracket
            int arc = lineThickness * 3;
            // The outer shape reaches left beyond the clip strip, and its height is reduced by
            // lineThickness so the ring's lower edge sits above the bottom row.
            RoundRectangle2D.Double outer = new RoundRectangle2D.Double(x - offsetSize * 2, top, offsetSize * 2 + lineThickness, bottom - lineThickness - top, arc, arc);
            RoundRectangle2D.Double inner = new RoundRectangle2D.Double(outer.getX() + lineThickness, outer.getY() + lineThickness, outer.getWidth() - lineThickness * 2, outer.getHeight() - lineThickness * 2, arc, arc);
            // Even-odd filling of outer plus inner leaves only the ring between them.
            Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
            path.append(outer, false);
            path.append(inner, false);

            // кроим клип, чтоб линия не проходила через иконку
            Area area = new Area(new Rectangle(x - offsetSize, top, offsetSize + lineThickness, bottom - top));
            area.subtract(new Area(new Rectangle(iconX, iconY - lineThickness * 2, icon.getIconWidth(), icon.getIconHeight() + lineThickness * 4)));
            // Intersected with the incoming clip so the bracket never paints outside it.
            area.intersect(new Area(originalClip));

            g.setClip(area);
            g.fill(path);
            g.setClip(originalClip);

            // сохраним скобки для детектирования курсора
            int rx = bracketType == BracketType.LEFT ? width - x - 2: x - 2;
            Rectangle r = new Rectangle(rx, group.getTop(), 4, group.getBottom() - group.getTop());
            groupRects.put(group, r);
        }

        g.dispose();
    }

    protected boolean isHighlighted(Group group) {
        return context.isHighlighted(group);
    }

    public int getIndent() {
        return indent;
    }

    public int getGroupWidth() {
        return groupWidth;
    }

    public int getMaxGroups() {
        return maxGroups;
    }

    // проверяет, попадает ли точка в прямоугольник скобки группы, сохранённый при последней отрисовке
    public boolean isMouseOver(Group g, Point p) {
        // Lookup uses Group equality, so for GroupState any state with the same group id matches.
        return groupRects.containsKey(g) && groupRects.get(g).contains(p);
    }

    protected GroupingPainterContext getContext() {
        return context;
    }
}
