/*
 * Turns one order into four shapes: a tick at the order value, an arrow near the bar's anchor
 * value, and two text labels, returned in that painting order. The subclass decides which anchor
 * value to point at, where the arrow tip and labels sit relative to it, and the tick's form. The
 * arrow's direction comes from the constructor flag. Colours set on the model override the order's
 * own colours.
 */
package com.fenvetro.toschart.thinkscript.painter.order;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.orderitems.OrderItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Polygon;
import java.util.Arrays;
import java.util.List;

abstract class OrderShapesCreator {

    protected static final int Y_GAP = 4;

    private static final int HALF_ARROW_WIDTH = 4;
    /**
     * The arrow is two steps of HALF_ARROW_WIDTH + 3 = 7 px, so 14 px tall, which matches the 2 *
     * dy extent in createArrowPolygon.
     */
    protected static final int ARROW_HEIGHT = (3 + HALF_ARROW_WIDTH) * 2;

    private final boolean arrowUp;

    protected OrderShapesCreator(boolean arrowUp) {
        this.arrowUp = arrowUp;
    }

    public final List<OrderShape> createShapes(OrderItem order, OrderModel model, ChartItem chartItem, ToschartThinkScriptLafOwner laf,
                                               String orderName, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, AnchorKeyProvider anchorKeyProvider) {
        double valueToPoint = getValueToPoint(chartItem, anchorKeyProvider);

        int startY = (int) yAxisConverter.convertValueToCoordinate(valueToPoint);

        // A model-level colour wins whenever it is set; only a null model colour falls back to the
        // order's colour.
        ChartColor selectedTickColor = model.getTickColor() == null
                ? order.getTickColor()
                : model.getTickColor();
        Color tickColor = createColor(selectedTickColor, laf);

        ChartColor selectedArrowColor = model.getArrowColor() == null
                ? order.getArrowColor()
                : model.getArrowColor();
        Color arrowColor = createColor(selectedArrowColor, laf);

        double index = xAxisConverter.convertIndexToVisibleIndex(order.getIndex());
        int middleX = (int) xAxisConverter.convertVisibleIndexToCoordinate(index + OrderPainter.BAR_MIDDLE_OFFSET);

        PolygonShape tick = createTick(order, middleX, yAxisConverter, tickColor);
        PolygonShape arrow = createArrow(startY, middleX, arrowColor);

        Font font = laf.getThinkScriptLaf().getWritingsOnChartFont();
        // Uses the tallest glyph bounds of the label font as the line height, measured with the
        // shared render context.
        int fontHeight = (int) font.getMaxCharBounds(OrderPainter.FRC).getHeight();
        TextShape name = new TextShape(arrowColor, font, orderName, middleX, calculateNameBottomY(startY, fontHeight));
        // Both labels share middleX and the arrow colour; only their bottom Y differs.
        TextShape data = new TextShape(arrowColor, font, order.getText(), middleX, calculateDataBottomY(startY, fontHeight));

        // Arrays.asList gives a fixed-size list, so callers that add shapes must copy it first.
        return Arrays.asList(tick, arrow, name, data);
    }

    private static Color createColor(ChartColor color, ToschartThinkScriptLafOwner laf) {
        return color.getColor(laf.getPaletteLookAndFeel());
    }

    private PolygonShape createTick(OrderItem order, int middleX, YAxisConverter yAxisConverter, Color color) {
        int tickY = (int) yAxisConverter.convertValueToCoordinate(order.getValue());
        Polygon tick = createTickPolygon(middleX, tickY);
        return new PolygonShape(color, tick);
    }

    private PolygonShape createArrow(int startY, int middleX, Color color) {
        int arrowPointerY = calculateArrowPointerY(startY);
        Polygon arrow = createArrowPolygon(middleX, arrowPointerY, HALF_ARROW_WIDTH);
        return new PolygonShape(color, arrow);
    }

    private Polygon createArrowPolygon(int middleX, int pointerY, int width) {
        // With width 4, dx = (int) 1.4 = 1 and dy = ±7. The tip is at pointerY, the head corners
        // sit 4 px to either side one dy away, and a 2 px wide shaft ends at 2 * dy. A positive dy
        // puts the body below the tip, so the arrow points up.
        int dx = (int) (0.35D * width);
        int dy = (arrowUp ? 1 : -1) * (width + 3);
        return new Polygon(
            new int[] { middleX, middleX + width, middleX + dx, middleX + dx, middleX - dx, middleX - dx, middleX - width },
            new int[] { pointerY, pointerY + dy, pointerY + dy, pointerY + 2 * dy, pointerY + 2 * dy, pointerY + dy, pointerY + dy },
            7);
    }

    protected abstract int calculateArrowPointerY(int startY);

    protected abstract int calculateNameBottomY(int startY, int fontHeight);

    protected abstract int calculateDataBottomY(int startY, int fontHeight);

    protected abstract Polygon createTickPolygon(int barStartX, int tickY);

    protected abstract double getValueToPoint(ChartItem chartItem, AnchorKeyProvider anchorKeyProvider);

}
