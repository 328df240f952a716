package com.fenvetro.toschart.facade;

import java.awt.event.MouseEvent;
import java.util.Collection;

/**
 * Called by the chart for the orders and alerts it draws. Order ids are those from
 * ChartedOrder#getId(). deleteOrder and updateChartedOrders also get the mouse event of the
 * gesture that caused them. DefaultOrderAlertService deletes nothing, reports no orders and
 * ignores every callback.
 */
public interface OrderAlertService {
    /**
     * Deletes an order
     * @param chartedOrderId id returned by {@link ChartedOrder#getId()}
     * @return whether order was deleted
     */
    boolean deleteOrder(long chartedOrderId, MouseEvent me);

    /**
     * Deletes an alert
     * @param chartedAlertId id of the charted alert
     * @return whether alert was deleted
     */
    boolean deleteAlert(long chartedAlertId);

    /**
     * Update orders after user changed the price of one of them on the chart
     * @param chartedOrders collection of {@link ChartedOrder}
     */
    void updateChartedOrders(Collection<ChartedOrder> chartedOrders, MouseEvent me);

    /**
     * Provides description which is shown on the orders panel and the bottom status bar
     * @param order order item
     * @return order description
     */
    String getDescription(ChartedOrder order);

    /**
     * Provides order data which will be shown on chart
     * @param symbol underlying symbol
     * @return list of {@link ChartedOrder}
     */
    Collection<ChartedOrder> getChartedOrders(String symbol);

    /**
     * Shows popup to remove selected orders
     *
     * @param me mouse event with chart context
     * @param orderIds container with selected order ids
     */
    void showCancelOrdersPopup(MouseEvent me, Collection<Long> orderIds);

    /**
     * Shows popup to remove selected alerts
     *
     * @param me mouse event with chart context
     * @param alertIds container with selected alert ids
     */
    void showCancelAlertsPopup(MouseEvent me, Collection<Long> alertIds);

    /**
     * Callback for start of dragging an order.
     */
    void onOrderDragStarted(long orderId);

    /**
     * Callback for start of dragging an alert.
     */
    void onAlertDragStarted(long alertId);

    /**
     * Callback for stop of dragging an order without dropping it.
     */
    void onOrderDragCanceled(long orderId);

    /**
     * Callback for stop of dragging an alert without dropping it.
     */
    void onAlertDragCanceled(long alertId);
}
