/*
 * Paints entry orders and hit-tests them. It walks the visible chart items, reads each item's
 * entry order and draws the shapes built by the buy or sell shapes creator. When the entry already
 * has an exit index, a line shape to the exit point is added to the base shapes. Painting and
 * hover checks use the same skipping rule, so the mouse can only hit shapes that were drawn.
 */
package com.fenvetro.toschart.thinkscript.painter.order;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.orderitems.EntryOrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.EntryOrderType;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class EntryOrderPainter extends OrderPainter<EntryOrderItem> {

    public EntryOrderPainter(AnchorKeyProvider anchorKeyProvider, ScriptsStorage scriptsStorage) {
        super(anchorKeyProvider, scriptsStorage);
    }

    @Override
    protected EntryOrderItem getOrder(OrderModel model, ChartItem item) {
        return item.getValue(model.getEntryKey());
    }

    @Override
    protected void paintOrders(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, OrderModel model, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, Graphics2D g2, ReadOnlyList<ChartItem> visibleItems) {
        // Starts at Integer.MIN_VALUE so the first order found is never treated as a repeat. Only
        // the most recent index is remembered, so an order is skipped only when the previous order
        // found had the same index.
        int lastPaintedIndex = Integer.MIN_VALUE;
        for (int itemIndex = 0; itemIndex < visibleItems.size(); itemIndex++) {
            ChartItem item = visibleItems.get(itemIndex);
            EntryOrderItem order = getOrder(model, item);
            if (order == null)
                continue;

            int index = order.getIndex();
            /// In one-dimensional coordinate system two times stored value can be presented with one point.
            if (lastPaintedIndex == index)
                continue;
            lastPaintedIndex = index;

            // Background mode (false) gives any trade line the thinner 1 px stroke.
            List<OrderShape> orderShapes = createShapes(order, model, item, graphics.getLookAndFeel(), xAxisConverter, yAxisConverter, false);
            for (OrderShape orderShape : orderShapes)
                orderShape.paint(g2);
        }
    }

    @Override
    protected boolean isMouseOverOrders(Point2D point, OrderModel model, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ToschartThinkScriptLafOwner laf, ReadOnlyList<ChartItem> visibleItems) {
        // Mirrors the loop in paintOrders so hover detection covers exactly the painted shapes,
        // and returns on the first shape that contains the point.
        int lastPaintedIndex = Integer.MIN_VALUE;
        for (int itemIndex = 0; itemIndex < visibleItems.size(); itemIndex++) {
            ChartItem item = visibleItems.get(itemIndex);
            EntryOrderItem order = getOrder(model, item);
            if (order == null)
                continue;

            int index = order.getIndex();
            /// In one-dimensional coordinate system two times stored value can be presented with one point.
            if (lastPaintedIndex == index)
                continue;
            lastPaintedIndex = index;

            List<OrderShape> orderShapes = createShapes(order, model, item, laf, xAxisConverter, yAxisConverter, false);
            for (OrderShape orderShape : orderShapes)
                if (orderShape.contains(point))
                    return true;
        }
        return false;
    }

    @Override
    protected List<OrderShape> createShapes(EntryOrderItem order, OrderModel model, ChartItem chartItem, ToschartThinkScriptLafOwner laf, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, boolean foreground) {
        List<OrderShape> basicShapes = super.createShapes(order, model, chartItem, laf, xAxisConverter, yAxisConverter, foreground);
        // An exit index of -1 marks an entry without an exit, and such an entry gets no line.
        boolean addLine = order.getExitIndex() != -1;
        if (!addLine) {
            return basicShapes;
        }

        LineShape line = new LineShape(order, laf.getOrderLookAndFeel(), xAxisConverter, yAxisConverter, foreground);

        // The base list comes from Arrays.asList and is fixed-size, so it is copied into a list
        // sized for one more element. The line goes last and is painted over the arrow and labels.
        List<OrderShape> shapes = new ArrayList<>(basicShapes.size() + 1);
        shapes.addAll(basicShapes);
        shapes.add(line);
        return shapes;
    }

    @Override
    protected OrderShapesCreator chooseOrderShapesCreator(EntryOrderItem order) {
        EntryOrderType type = order.getType();
        // BUY orders use the buy creator, which draws an upward arrow under the bar's bottom
        // anchor. SHORT orders use the sell creator, and any other type throws.
        switch (type) {
            case BUY:
                return BuyOrderShapesCreator.INSTANCE;
            case SHORT:
                return SellOrderShapesCreator.INSTANCE;
            default:
                throw new IllegalStateException("Unknown EntryOrderItem type: " + type);
        }
    }

}
