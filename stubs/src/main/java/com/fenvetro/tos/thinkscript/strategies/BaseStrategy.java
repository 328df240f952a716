// Stand-in for the thinkScript engine's state of one strategy: its orders over the bars.
package com.fenvetro.tos.thinkscript.strategies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The orders a strategy placed, in bar order. The class also marks the package of the predefined strategies.
 */
public class BaseStrategy {
    /** A class of the package that holds the predefined strategies. */
    public static final Class<BaseStrategy> STRATEGIES_PACKAGE = BaseStrategy.class;

    private final List<IOrder> orders = new ArrayList<>();

    public synchronized void addOrder(IOrder order) {
        orders.add(order);
    }

    /** Forgets the orders from that bar on. */
    public synchronized void resetFrom(int bar) {
        orders.removeIf(order -> order.getBarNumber() >= bar);
    }

    public synchronized List<IOrder> getOrders() {
        return Collections.unmodifiableList(new ArrayList<>(orders));
    }
}
