/*
 * Turns mouse events into the lifecycle of a draggable order or alert drawing. A left press within
 * the data range removes the paintable from its subgraph model and activates it. Dragging 10
 * pixels or more enters modification drawing mode and notifies the configuration provider. On
 * release inside the panel, the new price is sent via Commands.updateOrderPrice; otherwise the
 * drag is reported as cancelled. Every release or right click passivates the paintable, and the
 * paintable is added back to the model when no price change was sent. A click on the close icon
 * deletes the alert or order, or opens a cancel popup when it is grouped.
 */
package com.fenvetro.toschart.core.orderalerts;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.model.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class ChartedOrderBasedController extends ModifiablePaintableController<ChartedOrderBasedPaintable<?>> {

    public ChartedOrderBasedController(ChartedOrderBasedPaintable<?> orderPaintable) {
        super(orderPaintable);
    }

    /**
     * Reports true only when the context's active trading drawing is an order or alert paintable
     * whose controller is in modification or modification drawing mode; a null active drawing
     * fails the instanceof check.
     */
    public static boolean isDragging(ChartContext context) {
        TradingPaintable<?> activeTradingDrawing = context.getActiveTradingDrawing();
        if(activeTradingDrawing != null && activeTradingDrawing instanceof ChartedOrderBasedPaintable) {
            ChartedOrderBasedController controller =
                    ((ChartedOrderBasedPaintable)activeTradingDrawing).takeController();
            return controller.isModificationDrawingMode() || controller.isModificationMode();
        }
        return false;
    }

    @Override
    public void passivatePaintable() {
    	ChartedOrderBasedPaintable<?> orderPaintable = getModifiablePaintable();
        getContext().removeActiveDrawing();
        getContext().restoreCurrTool();
        orderPaintable.setHighlighted(false);
        setPassiveMode();
        firePassivationEvent();
        orderPaintable.setDragPoint(null);
    }
    @Override
    public void activatePaintable() {
        ChartContext context = getContext();
        context.removeActiveDrawing(); // remove any previous active drawing
        setModificationMode();
        ChartedOrderBasedPaintable<?> modifiablePaintable = getModifiablePaintable();
        context.setActivePaintable(modifiablePaintable);

        // The paintable is set as active again after the full repaint event, so it is the active
        // paintable when this method returns.
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
        context.setActivePaintable(modifiablePaintable);
    }

    @Override
    public void processMouseEvent(MouseEvent e, Chart chart) {
        ChartedOrderBasedPaintable<?> orderPaintable = getModifiablePaintable();
        // A right click aborts any move in progress. The paintable goes back into the model, since
        // the press removed it, and the event is consumed even when already passive.
        if(Utils.isRightButtonEvent(e) && e.getID() == MouseEvent.MOUSE_CLICKED) {
            if(!isPassiveMode()) {
                if(isModificationDrawingMode()) {
                    onDragCancel();
                }
                orderPaintable.getBasedOn().getSubgraph().getModel().addOrder(orderPaintable);
                passivate();
            }
            e.consume();
        }
        else if(Utils.isLeftButtonEvent(e)){
            if(!orderPaintable.isVisible()) return;
            XAxisModel x_model =  getContext().getBaseModel();
            Point relative_event_point = e.getPoint();
            Commands commands =  getContext().getCommands();

            switch(e.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    // Deletion happens only when some show mode is set and the click lands on the
                    // close icon; afterwards the market configuration controller is told the
                    // charted orders changed.
                    if (orderPaintable.isSomeShowModeSet() && orderPaintable.isMouseOverCloseIcon(relative_event_point, orderPaintable.getIndicatorPanel())) {
                        cancelOrder(e);
                        chart.getMarketConfigurationController().onChartedOrdersChanged();
                        e.consume();
                    }
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    // Presses on the close icon are left unconsumed so the following click can
                    // cancel the order.
                    if (!orderPaintable.isDraggable() || orderPaintable.isMouseOverCloseIcon(relative_event_point, orderPaintable.getIndicatorPanel())) return;
                	// Presses whose x maps past the axis end index are ignored and do not start a
                	// drag.
                	if (x_model.calculateXindexByCoord(relative_event_point.x) <= x_model.getEndIndex()) {
                        orderPaintable.setDragPoint(relative_event_point);
                        activatePaintable();
                        // The paintable leaves the model while it is being moved and is re-added
                        // on release or right click if no price update was sent.
                        orderPaintable.getBasedOn().getSubgraph().getModel().removeOrder(orderPaintable);
                        e.consume();
                    }
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    if (isModificationDrawingMode() || isModificationMode()) {
                        IndicatorPanel based_on_panel = orderPaintable.getIndicatorPanel();
                        boolean chartedOrderUpdated = false;
                        // Only a drag that actually started and ends inside the panel produces an
                        // update. A press released without passing the 10-pixel threshold also
                        // reaches onDragCancel.
                        if (isModificationDrawingMode() && based_on_panel.getBounds().contains(e.getPoint())) {
                            Point point = e.getPoint();
                            double chart_obj_coord = orderPaintable.getPriceByPoint(point.y);

                            boolean isUpdating = orderPaintable.getChorder().isUpdating();
                            double oldPrice = orderPaintable.getChorder().getChartPrice();
                            // An exact comparison, so any price difference counts as an update and
                            // keeps the paintable out of the model.
                            chartedOrderUpdated = chart_obj_coord != oldPrice;

                            // The command gets a copy stamped with the current chart time, the new
                            // price and the updating flag. The paintable is marked waiting only
                            // for the duration of the call.
                            ChartedOrder chartedOrder = orderPaintable.getChorder().createCopy();
                            chartedOrder.setTime(getContext().getCurrentChartTime());
                            chartedOrder.setChartPrice(chart_obj_coord);
                            chartedOrder.setUpdating(true);
                            orderPaintable.setWaitingForUpdate(true);
                            commands.updateOrderPrice(chartedOrder, chart_obj_coord, oldPrice, isUpdating);
                            orderPaintable.setWaitingForUpdate(false);
                        } else {
                            onDragCancel();
                        }
                        passivatePaintable();

                        // If the price wasn't changed, put the order back into the model manually.
                        SubgraphController subgraph = orderPaintable.getBasedOn().getSubgraph();
                        if (!chartedOrderUpdated && !subgraph.getModel().getTradeblePaintables().contains(orderPaintable)) {
                            subgraph.getModel().addOrder(orderPaintable);
                        }

                        e.consume();
                    }
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    //foreseeing moving mode
                    if (orderPaintable.getDragPoint() != null && !isModificationDrawingMode()) {
                        // The threshold is a Euclidean distance: a press at (100,200) and a drag
                        // to (106,207) gives about 9.2 and is ignored, while (106,208) gives
                        // exactly 10 and starts moving.
                        if (orderPaintable.getDragPoint().distance(e.getPoint()) < 10) return;
                        setModificationDrawingMode();
                        ChartedOrder chorder = orderPaintable.getChorder();
                        // Alerts and orders report drag start through separate provider callbacks,
                        // mirrored by onDragCancel.
                        if (chorder.getType() == ChartedOrder.Type.ALERT) {
                            getContext().getConfigurationProvider().onAlertDragStarted(chorder.getChartedOrderId());
                        } else {
                            getContext().getConfigurationProvider().onOrderDragStarted(chorder.getChartedOrderId());
                        }
                    }
                    break;
            }
        }
    }

    private void onDragCancel() {
        ChartedOrderBasedPaintable<?> orderPaintable = getModifiablePaintable();
        ChartedOrder chorder = orderPaintable.getChorder();
        if (chorder.getType() == ChartedOrder.Type.ALERT) {
            getContext().getConfigurationProvider().onAlertDragCanceled(chorder.getChartedOrderId());
        } else {
            getContext().getConfigurationProvider().onOrderDragCanceled(chorder.getChartedOrderId());
        }
    }

    private void cancelOrder(MouseEvent me){
        ChartedOrderBasedPaintable<?> orderPaintable = getModifiablePaintable();
        // passivate any active drawing before deleting
        if(getContext().getActiveDrawing() != null) {
            passivatePaintable();
        }
        // Grouped paintables open a popup listing their ids. Otherwise every neighbour is deleted
        // directly by type, the paintable is removed from the model, and a full repaint is
        // requested.
        if (orderPaintable.isGrouped()) {
            if(orderPaintable.getChorder().getType() == ChartedOrder.Type.ALERT) {
                getContext().getConfigurationProvider().showCancelAlertsPopup(me, orderPaintable.getIds());
            } else {
                getContext().getConfigurationProvider().showCancelOrdersPopup(me, orderPaintable.getIds());
            }
        } else {
            for (ChartedOrderBasedPaintable<?> order : orderPaintable.getNeighbours()) {
                long chartedOrderId = order.chorder.getChartedOrderId();
                switch (order.chorder.getType()) {
                    case ORDER:
                        getContext().getConfigurationProvider().deleteOrder(chartedOrderId, me);
                        break;
                    case ALERT:
                        getContext().getConfigurationProvider().deleteAlert(chartedOrderId);
                        break;
                    default:
                        // Only ORDER and ALERT can be deleted; any other type fails.
                        throw new IllegalStateException("This order type cannot be deleted");
                }
            }
            orderPaintable.getBasedOn().getSubgraph().getModel().removeOrder(orderPaintable);
            getContext().getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
        }
    }

    @Override
    public void paint(Graphics2D g) {
        ChartedOrderBasedPaintable<?> orderPaintable = getModifiablePaintable();
        // The price line is painted beneath the rest of the drawing only while the paintable is
        // selected.
        if(takeModificationMode() == ModificationMode.SELECTED) {
            orderPaintable.paintPriceLine(g);
        }
        super.paint(g);
    }

    @Override
    public void passivate() {
        // Any mode not listed leaves the state unchanged.
        switch (takeModificationMode()) {
            case CREATION:
                throw new IllegalStateException("Order can't be created manually!");
            case SELECTED:
            case MODIFICATION:
                passivatePaintable();
                break;
        }
    }

    @Override
    public ChartContext getContext() {
        // The context always comes from the paintable, so the controller holds none of its own.
        return getModifiablePaintable().getContext();
    }
}
