/*
 * Provides the shared painting and hover flow for order markers on a chart. paint and isMouseOver
 * return early when the model is disabled; otherwise they pass the visible items to a subclass
 * loop, which reads one order per item and asks createShapes for its shapes. createShapes lets the
 * subclass pick a shapes creator for the order type, resolves the label text and hands both, plus
 * the anchor key provider, to that creator. Painting goes through an antialiased copy of the chart
 * graphics that is disposed once the subclass is done.
 */
package com.fenvetro.toschart.thinkscript.painter.order;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.orderitems.OrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.OrderItemName;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

abstract class OrderPainter<I extends OrderItem> extends ThinkscriptPainter<OrderModel> {

    private static final Logging log = Logging.getLogging(OrderPainter.class);

    /**
     * Half a visible index, added before converting to x so that ticks, arrows and trade lines
     * share one bar position; for example, visible index 3 is drawn at 3.5.
     */
    static final double BAR_MIDDLE_OFFSET = 0.5d;
    /** Shared FontRenderContext used to measure the font height of order labels */
    static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);

    private final AnchorKeyProvider anchorKeyProvider;
    private final ScriptsStorage scriptsStorage;

    protected OrderPainter(AnchorKeyProvider anchorKeyProvider, ScriptsStorage scriptsStorage) {
        this.anchorKeyProvider = anchorKeyProvider;
        this.scriptsStorage = scriptsStorage;
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, OrderModel model, VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter, boolean foreground) {
        if (!model.isEnabled())
            return;

        // A copy keeps the antialiasing local to order painting, and it must be disposed after
        // paintOrders returns.
        Graphics2D g2 = prepareGraphics(graphics);
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
        paintOrders(graphics, model, xAxisConverter, yAxisConverter, g2, visibleItems);
        g2.dispose();
    }

    protected abstract void paintOrders(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, OrderModel model, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, Graphics2D g2, ReadOnlyList<ChartItem> visibleItems);

    @Override
    public boolean isMouseOver(Point2D point, OrderModel model, VisibleChartData visibleData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter, ToschartThinkScriptLafOwner laf) {
        if (!model.isEnabled())
            return false;

        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        return isMouseOverOrders(point, model, xAxisConverter, yAxisConverter, laf, visibleItems);
    }

    protected abstract boolean isMouseOverOrders(Point2D point, OrderModel model, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ToschartThinkScriptLafOwner laf, ReadOnlyList<ChartItem> visibleItems);

    /**
     * Subclasses may override this to add shapes, as entry orders do with their trade line, but
     * the base list is built here.
     */
    protected List<OrderShape> createShapes(I order, OrderModel model, ChartItem chartItem, ToschartThinkScriptLafOwner laf, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, boolean foreground) {
        OrderShapesCreator orderShapesCreator = chooseOrderShapesCreator(order);
        return orderShapesCreator.createShapes(order, model, chartItem, laf, chooseOrderName(order, model), xAxisConverter, yAxisConverter, anchorKeyProvider);
    }

    private String chooseOrderName(I order, OrderModel model) {
        OrderItemName orderName = order.getName();
        // When the order asks for the strategy name, the label comes from the model's strategy
        // script; otherwise the order's own name is used as is.
        return orderName.isUseStrategyName()
                ? getStrategyName(model)
                : orderName.getName();
    }

    private String getStrategyName(OrderModel model) {
        String id = model.getStrategyId();
        ScriptCode code = scriptsStorage.findById(id);
        // A missing script is logged and the raw strategy id is shown instead, so painting still
        // goes on.
        if (code == null) {
            log.warn("Script is not found in storage: " + id);
            return id;
        } else {
            return code.getCurrentName();
        }
    }

    private static Graphics2D prepareGraphics(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics) {
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        return g2;
    }

    /**
     * Returns null for items without an order of this kind, and the subclass loops skip those
     * items.
     */
    protected abstract I getOrder(OrderModel model, ChartItem item);

    /**
     * The subclasses shown pick the buy or sell creator from the order type and throw
     * IllegalStateException for unknown types.
     */
    protected abstract OrderShapesCreator chooseOrderShapesCreator(I order);

}
