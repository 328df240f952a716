/*
 * Draws a dashed segment from an entry order's value at its bar to its exit value at the exit bar,
 * coloured by profitability, and hit-tests points near that segment. Coordinates and colour are
 * computed once at construction, so a shape reflects the axes as they were when it was built.
 */
package com.fenvetro.toschart.thinkscript.painter.order;

import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.OrderLookAndFeel;
import com.fenvetro.toschart.thinkscript.model.orderitems.EntryOrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.EntryOrderType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

class LineShape implements OrderShape {

    private static final int BACKGROUND_LINE_WIDTH = 1;
    private static final int FOREGROUND_LINE_WIDTH = 2;

    private static final BasicStroke BACKGROUND_LINE_STROKE = createStroke(BACKGROUND_LINE_WIDTH);
    private static final BasicStroke FOREGROUND_LINE_STROKE = createStroke(FOREGROUND_LINE_WIDTH);

    private static BasicStroke createStroke(int width) {
        // Both widths share one dash pattern: 6 px on and 6 px off from phase 0, with butt caps,
        // round joins and a miter limit of 10.
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[]{6}, 0);
    }

    private final boolean foreground;
    private final int startX;
    private final int endX;
    private final int startY;
    private final int endY;
    private final Color color;

    public LineShape(EntryOrderItem order, OrderLookAndFeel laf, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, boolean foreground) {
        this.foreground = foreground;
        double startIndex = xAxisConverter.convertIndexToVisibleIndex(order.getIndex());
        double endIndex = xAxisConverter.convertIndexToVisibleIndex(order.getExitIndex());
        // Adding BAR_MIDDLE_OFFSET puts both ends at the same bar x that the order arrows and
        // ticks use.
        this.startX = (int) xAxisConverter.convertVisibleIndexToCoordinate(startIndex + OrderPainter.BAR_MIDDLE_OFFSET);
        this.endX = (int) xAxisConverter.convertVisibleIndexToCoordinate(endIndex + OrderPainter.BAR_MIDDLE_OFFSET);

        this.startY = (int) yAxisConverter.convertValueToCoordinate(order.getValue());
        this.endY = (int) yAxisConverter.convertValueToCoordinate(order.getExitValue());

        // Compares screen Y, not values: a short is unprofitable when the exit is drawn above the
        // entry (smaller Y), and a buy when it is drawn below. Equal Y counts as profitable.
        boolean unprofitable = order.getType() == EntryOrderType.SHORT
                ? endY < startY
                : endY > startY;
        this.color = unprofitable
                ? laf.getDefaultUnprofitableColor()
                : laf.getDefaultProfitableColor();
    }

    @Override
    public void paint(Graphics2D g2) {
        // Works on a copy so the stroke and colour do not leak to later shapes, and disposes the
        // copy after drawing.
        g2 = (Graphics2D) g2.create();
        g2.setStroke(foreground ? FOREGROUND_LINE_STROKE : BACKGROUND_LINE_STROKE);

        g2.setColor(color);
        PaintingUtils.fastDrawLine(g2, startX, startY, endX, endY);
        g2.dispose();
    }

    @Override
    public boolean contains(Point2D point) {
        double distanceToSegment = Line2D.ptSegDist(startX, startY, endX, endY, point.getX(), point.getY());
        // A point counts as on the line only when it is strictly within 4 px of the segment: 3.9
        // px away hits, 4 px misses.
        return distanceToSegment < 4D;
    }
}
