/*
 * Paints exit orders and hit-tests them by reading each visible item's exit order and drawing the
 * shapes from the buy or sell shapes creator. Unlike entry painting, items are not skipped by
 * repeated order index and no line is added. When the model's position is AUTO, this painter draws
 * nothing and never reports a hover.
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
import com.fenvetro.toschart.thinkscript.model.orderitems.ExitOrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.ExitOrderType;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public class ExitOrderPainter extends OrderPainter<ExitOrderItem> {

    public ExitOrderPainter(AnchorKeyProvider anchorKeyProvider, ScriptsStorage scriptsStorage) {
        super(anchorKeyProvider, scriptsStorage);
    }

    @Override
    protected ExitOrderItem getOrder(OrderModel model, ChartItem item) {
        return item.getValue(model.getExitKey());
    }

    @Override
    protected void paintOrders(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, OrderModel model, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, Graphics2D g2, ReadOnlyList<ChartItem> visibleItems) {
        if (hasEntryOrder(model))
            return;

        for (int itemIndex = 0; itemIndex < visibleItems.size(); itemIndex++) {
            // Each visible item is checked on its own; items without an exit order yield an empty
            // list and paint nothing.
            List<OrderShape> orderShapes = findOrderShapes(visibleItems, itemIndex, model, graphics.getLookAndFeel(), xAxisConverter, yAxisConverter);

            for (OrderShape orderShape : orderShapes)
                orderShape.paint(g2);
        }
    }

    @Override
    protected boolean isMouseOverOrders(Point2D point, OrderModel model, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ToschartThinkScriptLafOwner laf, ReadOnlyList<ChartItem> visibleItems) {
        // The same AUTO check as painting keeps hover consistent with what is drawn.
        if (hasEntryOrder(model))
            return false;

        for (int itemIndex = 0; itemIndex < visibleItems.size(); itemIndex++) {
            List<OrderShape> orderShapes = findOrderShapes(visibleItems, itemIndex, model, laf, xAxisConverter, yAxisConverter);

            // Returns on the first shape that contains the point, testing the shapes in tick,
            // arrow, name, data order.
            for (OrderShape orderShape : orderShapes)
                if (orderShape.contains(point))
                    return true;
        }
        return false;
    }

    @Override
    protected OrderShapesCreator chooseOrderShapesCreator(ExitOrderItem order) {
        ExitOrderType type = order.getType();
        switch (type) {
            // COVER exits use the buy creator, so they look like buy entries, with the arrow up
            // below the bottom anchor. SELL exits use the sell creator, and any other type throws
            // IllegalStateException.
            case COVER:
                return BuyOrderShapesCreator.INSTANCE;
            case SELL:
                return SellOrderShapesCreator.INSTANCE;
            default:
                throw new IllegalStateException("Unknown ExitOrderItem type: " + type);
        }
    }

    private List<OrderShape> findOrderShapes(ReadOnlyList<ChartItem> visibleItems, int itemIndex, OrderModel model, ToschartThinkScriptLafOwner laf, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter) {
        ChartItem item = visibleItems.get(itemIndex);
        // Shared by painting and hover so both see the same shapes; shapes are always built as
        // background (foreground false).
        ExitOrderItem order = getOrder(model, item);
        if (order == null)
            return Collections.emptyList();

        return createShapes(order, model, item, laf, xAxisConverter, yAxisConverter, false);
    }

    private static boolean hasEntryOrder(OrderModel model) {
        // Only AUTO counts; every other position lets exit orders be drawn.
        return model.getPosition() == OrderModel.Position.AUTO;
    }

}
