/*
 * Holds the current orders and alerts, replacing both lists from each full snapshot and then
 * notifying listeners, alerts first and then orders. Only entries with status 1 are kept, split by
 * type. Getters and listeners receive the live lists themselves, not copies, so they change on the
 * next update.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.toschart.facade.ChartedOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderStorage {

    private final List<ChartedOrder> orders = new ArrayList<ChartedOrder>();
    private final List<ChartedOrder> alerts = new ArrayList<ChartedOrder>();
    private final List<OrdersChangeListener> ordersChangeListeners = new ArrayList<OrdersChangeListener>(1);
    private final List<AlertsChangeListener> alertsChangeListeners = new ArrayList<AlertsChangeListener>(1);

    public static String getStudyNameFromAlert(ChartedOrder alert) {
        AlertExpression exp = OrderLogic.getAlertExpression(alert);
        return exp != null ? exp.study : null;
    }

    @NotNull
    public Collection<ChartedOrder> getOrders() {
        return orders;
    }

    public Collection<ChartedOrder> getAlerts() {
        return alerts;
    }

    public void updateChartedOrders(Collection<ChartedOrder> chartedOrders) {
        alerts.clear();
        orders.clear();
        for (ChartedOrder chartedOrder : chartedOrders) {
            // Entries whose status is not 1 are skipped without error.
            if (chartedOrder.getStatus() != 1) continue;
            ChartedOrder.Type chartedOrderType = chartedOrder.getType();
            switch (chartedOrderType) {
                case ORDER:
                    orders.add(chartedOrder);
                    break;
                case ALERT:
                    alerts.add(chartedOrder);
                    break;
                // Any type other than ORDER or ALERT throws here, leaving the lists partly filled
                // and no listener notified.
                default: throw new IllegalStateException("ChartedOrder.Type " + chartedOrderType + " is unsupported!");
            }
        }
        fireAlertsChanged();
        fireOrdersChanged();
    }

    /**
     * A listener already present, by equals, is not added again, so it is notified only once per
     * change; the same applies to order listeners.
     */
    public void addAlertChangeListener(@NotNull AlertsChangeListener listener) {
        if (alertsChangeListeners.contains(listener)) {
            return;
        }
        alertsChangeListeners.add(listener);
    }

    public boolean removeAlertChangeListener(@NotNull AlertsChangeListener listener) {
        return alertsChangeListeners.remove(listener);
    }

    private void fireAlertsChanged() {
        for (AlertsChangeListener alertsChangeListener : alertsChangeListeners) {
            alertsChangeListener.onAlertsChange(alerts);
        }
    }

    public void addOrderChangeListener(@NotNull OrdersChangeListener listener) {
        if (ordersChangeListeners.contains(listener)) {
            return;
        }
        ordersChangeListeners.add(listener);
    }

    public boolean removeOrderChangeListener(@NotNull OrdersChangeListener listener) {
        return ordersChangeListeners.remove(listener);
    }

    private void fireOrdersChanged() {
        for (OrdersChangeListener ordersChangeListener : ordersChangeListeners) {
            ordersChangeListener.onOrdersChange(orders);
        }
    }
}
