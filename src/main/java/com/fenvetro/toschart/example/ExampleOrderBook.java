package com.fenvetro.toschart.example;

import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.DefaultOrderAlertService;
import com.fenvetro.toschart.model.Utils;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's order book, in memory: working limit orders and price alerts per symbol. The trading server is not
 * rebuilt: orders and alerts enter by {@link #placeOrder} and {@link #placeAlert}; the chart draws them, moves them
 * ({@link #updateChartedOrders}) and cancels them. After each change the charts are told to redraw.
 */
public class ExampleOrderBook extends DefaultOrderAlertService {
    private final Map<Long, ChartedOrder> book = new LinkedHashMap<>();
    private final Runnable changed;
    private long lastId;

    /**
     * @param changed tells the charts that their orders and alerts changed
     */
    public ExampleOrderBook(Runnable changed) {
        this.changed = changed;
    }

    /**
     * Places a working limit order: a positive quantity buys, a negative one sells.
     *
     * @return the order's id
     */
    public long placeOrder(String symbol, double quantity, double price) {
        return place(ChartedOrder.Type.ORDER, symbol, quantity, price, "LMT");
    }

    /**
     * Places an alert on the symbol's price.
     *
     * @return the alert's id
     */
    public long placeAlert(String symbol, double price) {
        return place(ChartedOrder.Type.ALERT, symbol, 0, price, "ALERT");
    }

    private long place(ChartedOrder.Type type, String symbol, double quantity, double price, String typeDescription) {
        long id;
        synchronized (book) {
            id = ++lastId;
            ChartedOrder order = new ChartedOrder();
            order.setType(type);
            order.setChartedOrderId(id);
            order.setUnderlyingSymbol(symbol);
            order.setTime(System.currentTimeMillis());
            order.setQuantity(quantity);
            order.setWorkingQuantity(quantity);
            order.setStopPrice(Double.NaN);
            order.setStatus(ChartedOrder.STATUS_ACTIVE);
            order.setTypeDescription(typeDescription);
            order.setChangeable(true);
            setPrice(order, price);
            book.put(id, order);
        }
        changed.run();
        return id;
    }

    private static void setPrice(ChartedOrder order, double price) {
        order.setPrice(price);
        order.setDescription(order.getType() == ChartedOrder.Type.ALERT ? Utils.activeDrawingFormat(price)
                : (order.isBuy() ? "BUY " : "SELL ") + order.getOnScreenString() + " "
                + Utils.activeDrawingFormat(price));
    }

    @Override
    public Collection<ChartedOrder> getChartedOrders(String symbol) {
        List<ChartedOrder> result = new ArrayList<>();
        synchronized (book) {
            for (ChartedOrder order : book.values()) {
                if (order.getUnderlyingSymbol().equals(symbol)) {
                    result.add(order.createCopy());
                }
            }
        }
        return result;
    }

    /**
     * Stores the price that the order was dragged to.
     */
    @Override
    public void updateChartedOrders(Collection<ChartedOrder> chartedOrders, MouseEvent me) {
        synchronized (book) {
            for (ChartedOrder update : chartedOrders) {
                ChartedOrder order = book.get(update.getChartedOrderId());
                if (order != null && !Double.isNaN(update.getChartPrice())
                        && update.getChartPrice() != Double.NEGATIVE_INFINITY) {
                    setPrice(order, update.getChartPrice());
                }
            }
        }
        changed.run();
    }

    @Override
    public boolean deleteOrder(long chartedOrderId, MouseEvent me) {
        return remove(chartedOrderId, ChartedOrder.Type.ORDER);
    }

    @Override
    public boolean deleteAlert(long chartedAlertId) {
        return remove(chartedAlertId, ChartedOrder.Type.ALERT);
    }

    private boolean remove(long id, ChartedOrder.Type type) {
        synchronized (book) {
            ChartedOrder order = book.get(id);
            if (order == null || order.getType() != type) {
                return false;
            }
            book.remove(id);
        }
        changed.run();
        return true;
    }
}
