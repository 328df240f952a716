/*
 * An order and alert service for a chart that has no orders or alerts. Delete calls report false,
 * getChartedOrders gives an empty list, and the popup, update and drag callbacks ignore their
 * arguments. Only getDescription has logic: it chooses between the order's own text and a
 * formatted price.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.model.Utils;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;

public class DefaultOrderAlertService implements OrderAlertService {
    @Override
    public boolean deleteOrder(long chartedOrderId, MouseEvent me) {
        return false;
    }

    @Override
    public boolean deleteAlert(long chartedAlertId) {
        return false;
    }

    @Override
    public void updateChartedOrders(Collection<ChartedOrder> orders, MouseEvent me) {

    }

    @Override
    public String getDescription(ChartedOrder order) {
        // A NaN chart price means there is no price to show, so the order's own description is
        // used; otherwise a price such as 101.25 is passed to Utils.activeDrawingFormat and that
        // text is returned.
        if (Double.isNaN(order.getChartPrice())) {
            return order.getDescription();
        }
        return Utils.activeDrawingFormat(order.getChartPrice());
    }

    @Override
    public Collection<ChartedOrder> getChartedOrders(String symbol) {
        return Collections.emptyList();
    }

    @Override
    public void showCancelOrdersPopup(MouseEvent me, Collection<Long> orderIds) {

    }

    @Override
    public void showCancelAlertsPopup(MouseEvent me, Collection<Long> alertIds) {

    }

    @Override
    public void onOrderDragStarted(long orderId) {

    }

    @Override
    public void onAlertDragStarted(long alertId) {

    }

    @Override
    public void onOrderDragCanceled(long orderId) {

    }

    @Override
    public void onAlertDragCanceled(long alertId) {

    }
}
