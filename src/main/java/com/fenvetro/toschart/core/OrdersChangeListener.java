/*
 * Callback receiving the live list of orders after each update.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.facade.ChartedOrder;

import java.util.Collection;

public interface OrdersChangeListener {

    public void onOrdersChange(Collection<ChartedOrder> orders);
}
