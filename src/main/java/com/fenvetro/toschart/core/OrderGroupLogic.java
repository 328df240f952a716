/*
 * Lays out order and alert pills on each subgraph so they do not overlap, and builds the text
 * shown on the pills. group() gathers each subgraph's orders and alerts, plus the active drawing
 * where it belongs. Orders are stacked vertically within each buy/sell and order-group bucket,
 * then linked sideways to a pill of an earlier bucket near the same Y, then marked shrunk while
 * they start left of zero. Alerts, and the drawing alerts of the base subgraph, are stacked as one
 * bucket each. Pills hidden by stacking become neighbours of the visible pill that absorbed them.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.core.orderalerts.AlertPaintable;
import com.fenvetro.toschart.core.orderalerts.ChartedOrderBasedPaintable;
import com.fenvetro.toschart.core.orderalerts.DrawingAlertPaintable;
import com.fenvetro.toschart.core.orderalerts.OrderPaintable;
import com.fenvetro.toschart.core.orderalerts.TradingPaintable;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.widgets.GraphicsPrimitives;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;

public class OrderGroupLogic {
    /**
     * Count label for several alerts, filled by String.format with the number of alerts.
     */
    private static final String ALERTS = LocalizerHook.getString_u("toschart.core.OrderGroupLogic.Alerts", "%d alerts");

    private OrderGroupLogic() {
    }

    public static void group(Chart chart) {
        ChartContext context = chart.getContext();
        // The graphics object only measures the pill font's height, which is the overlap distance
        // for every grouping below, alerts and drawing alerts included.
        final Graphics2D g = GraphicsPrimitives.createMockGraphics(TradingPaintable.getOrderPillFont(context));
        for (SubgraphController subGraph : chart.getSubgraphs()) {
            List<OrderPaintable> orders = new ArrayList<>();
            List<AlertPaintable> alerts = new ArrayList<>();
            SubgraphViewModel model = subGraph.getModel();
            Iterable<OrderPaintable> chartedOrders = model.getFilteredTradingPaintables(OrderPaintable.class);
            Iterable<AlertPaintable> chartedAlerts = model.getFilteredTradingPaintables(AlertPaintable.class);
            for (OrderPaintable paintable : chartedOrders)
                addDrawingToList(orders, paintable);
            for (AlertPaintable paintable : chartedAlerts)
                addDrawingToList(alerts, paintable);
            // The active drawing is added to the lists explicitly: as an order only on the price
            // subgraph, and as an alert only on the subgraph OrderLogic resolves from its
            // expression. The casts rely on an ORDER drawing being an OrderPaintable and an ALERT
            // drawing being an AlertPaintable.
            IndicatorBasedPaintable activeDrawing = context.getActiveDrawing();
            if (activeDrawing != null && activeDrawing instanceof ChartedOrderBasedPaintable) {
                ChartedOrderBasedPaintable<?> activeOrder = (ChartedOrderBasedPaintable) activeDrawing;
                if (activeOrder.getChorder().getType() == ChartedOrder.Type.ORDER && subGraph.isPriceSubgraph()) {
                    addDrawingToList(orders, (OrderPaintable) activeOrder);
                }
                if (activeOrder.getChorder().getType() == ChartedOrder.Type.ALERT &&
                    subGraph == OrderLogic.getAppropriateSubgraph((AlertPaintable) activeOrder, context)) {
                    addDrawingToList(alerts, (AlertPaintable) activeOrder);
                }
            }

            doGroupOrders(g, orders);
            groupTradingPaintables(g, alerts);
        }
        // Drawing alerts are grouped once, on the base subgraph only, all in one bucket.
        List<DrawingAlertPaintable> drawingAlertPaintables = chart.getBaseSubgraph().getModel().getFilteredTradingPaintables(DrawingAlertPaintable.class);
        groupTradingPaintables(g, drawingAlertPaintables);
    }

    /**
     * Only ORDER and ALERT entries are kept; any other type is dropped here, so it never takes
     * part in grouping.
     */
    private static <T extends ChartedOrderBasedPaintable<?>> void addDrawingToList(List<? super T> orders, T paintable) {
        if (paintable.getChorder().getType() != ChartedOrder.Type.ORDER && paintable.getChorder().getType() != ChartedOrder.Type.ALERT) {
            return;
        }
        orders.add(paintable);
    }

    /**
     * With fewer than two orders nothing is reset, so visibility, offsets and shrink flags keep
     * their previous values. The steps must run in this order: calcOffsets reads the visibility
     * set by grouping, and shrinkOrders walks the offsetFrom links set by calcOffsets.
     */
    public static void doGroupOrders(final Graphics2D g, List<OrderPaintable> orders) {
        if (orders.size() < 2)
            return;

        final List<PositionedOrder<OrderPaintable>> positionedOrders = getSortedPositionedOrders(orders);
        final List<OrderStackFilter> sortedGroupIds = getSortedGroupIds(orders);
        for (OrderStackFilter filter : sortedGroupIds) {
            groupTradingPaintables(g, positionedOrders, filter);
        }
        calcOffsets(g, positionedOrders, sortedGroupIds);
        shrinkOrders(orders);
    }

    /**
     * Reads each paintable's Y once and sorts ascending by Y, then by id, so later steps work on
     * one fixed ordering.
     */
    private static <T extends TradingPaintable<T>> List<PositionedOrder<T>> getSortedPositionedOrders(List<? extends T> tradingPaintables) {
        if (tradingPaintables.isEmpty()) {
            return Collections.emptyList();
        }
        List<PositionedOrder<T>> positionedOrders = new ArrayList<>(tradingPaintables.size());
        for (T orderPaintable : tradingPaintables) {
            positionedOrders.add(new PositionedOrder<T>(orderPaintable, orderPaintable.getPaintY()));
        }
        Collections.sort(positionedOrders, PositionedOrder.COMPORATOR);
        return positionedOrders;
    }

    /**
     * The set is keyed only on beginX, so an order whose beginX equals that of one already added
     * is not added and is not visited in the second loop, though its shrink flag is still cleared.
     */
    private static void shrinkOrders(List<OrderPaintable> orders) {
        Set<OrderPaintable> sortedByXCoord = new TreeSet<>(new Comparator<OrderPaintable>() {
            public int compare(OrderPaintable o1, OrderPaintable o2) {
                return Double.compare(o1.getBeginX(), o2.getBeginX());
            }
        });
        for (OrderPaintable cur : orders) {
            if (!cur.isVisible())
                continue;
            sortedByXCoord.add(cur);
            cur.setShrinked(false);
        }
        for (OrderPaintable order : sortedByXCoord) {
            // While the pill starts left of x = 0, each pass shrinks one more pill on its
            // offsetFrom chain; the loop ends when the whole chain is already shrunk.
            while (order.getBeginX() < 0) {
                boolean shrinked = shrink(order);
                if (!shrinked) {
                    break;
                }
            }
        }
    }

    /**
     * Walks from the order along offsetFrom and marks the first pill that is not yet shrunk.
     * Example: A is offset from B, B from C, and only A is shrunk, so B gets shrunk and true is
     * returned. If every pill on the chain is shrunk, false is returned.
     */
    private static boolean shrink(OrderPaintable order) {
        while (order != null) {
            if (!order.isShrinked()) {
                order.setShrinked(true);
                return true;
            }
            order = order.offsetFrom;
        }
        return false;
    }

    /**
     * offsetFrom is cleared for every order, hidden ones included, so no stale link survives. For
     * a visible order, earlier buckets are searched from the nearest down to the first, and the
     * widest visible pill within one font height of its Y becomes its anchor. Example with buckets
     * [buy 0, buy 5, sell 0], h = 12 and a sell 0 order at Y 100: buy 5 pills with Y in [88, 112]
     * are searched first, then buy 0.
     */
    private static void calcOffsets(Graphics2D g, List<PositionedOrder<OrderPaintable>> positionedOrders, List<OrderStackFilter> sortedGroupIds) {
        int h = GraphicsPrimitives.getHeight(g.getFont());
        for (PositionedOrder<OrderPaintable> cur : positionedOrders) {
            OrderPaintable orderPaintable = cur.orderPaintable;
            orderPaintable.offsetFrom = null;
            if (!orderPaintable.isVisible())
                continue;

            OrderStackFilter filter = new OrderStackFilter(orderPaintable);
            int groupIdIndex = sortedGroupIds.indexOf(filter);
            assert groupIdIndex != -1;

            orderPaintable.offsetFrom = null;
            for (int index = groupIdIndex - 1; index >= 0; index--) {
                OrderStackFilter offsetFromFilter = sortedGroupIds.get(index);
                orderPaintable.offsetFrom = findWidestVisible(positionedOrders, cur.paintY - h, cur.paintY + h, offsetFromFilter);
                if (orderPaintable.offsetFrom != null)
                    break;
            }
        }
    }

    /**
     * The TreeSet removes duplicate buckets and orders them buys first, then by ascending group
     * id; calcOffsets relies on equals agreeing with this order when it calls indexOf.
     */
    private static List<OrderStackFilter> getSortedGroupIds(List<? extends ChartedOrderBasedPaintable<?>> orders) {
        TreeSet<OrderStackFilter> result = new TreeSet<>();
        for (ChartedOrderBasedPaintable<?> order : orders) {
            result.add(new OrderStackFilter(order));
        }
        return new ArrayList<>(result);
    }

    /**
     * width starts at 0 and the test is strict, so a pill with bubble width 0 is never chosen, and
     * on equal widths the first one in Y order wins.
     */
    private static OrderPaintable findWidestVisible(List<PositionedOrder<OrderPaintable>> positionedOrders, double fromY, double toY, OrderStackFilter offsetFromFilter) {
        OrderPaintable widest = null;
        int width = 0;
        for (PositionedOrder<OrderPaintable> positionedOrder : positionedOrders) {
            OrderPaintable orderPaintable = positionedOrder.orderPaintable;
            if (!orderPaintable.isVisible())
                continue;
            if (!offsetFromFilter.accept(orderPaintable))
                continue;
            double y = positionedOrder.paintY;
            if (!(fromY <= y && y <= toY))
                continue;
            int w = orderPaintable.getBubbleWidth();
            if (width < w) {
                width = w;
                widest = orderPaintable;
            }
        }
        return widest;
    }

    /**
     * A filter that accepts everything, so all paintables form one stack.
     */
    private static <T extends TradingPaintable<T>> void groupTradingPaintables(Graphics2D g, List<T> tradingPaintables) {
        if (tradingPaintables.size() < 2)
            return;
        groupTradingPaintables(g, getSortedPositionedOrders(tradingPaintables), new StackFilter<T>() {
            public boolean accept(T cur) {
                return true;
            }
        });
    }

    /**
     * Scans in Y order. A pill within h of the last shown pill's Y is hidden and becomes that
     * pill's neighbour; otherwise it is shown and becomes the new anchor. The anchor's Y does not
     * move for hidden pills. Example with h = 12 and Y values 100, 108, 115: 100 is shown, 108 is
     * hidden since 112 >= 108, and 115 is shown. Pills the filter rejects keep their state, so one
     * bucket never hides another.
     */
    private static <T extends TradingPaintable<T>> void groupTradingPaintables(Graphics2D g,
        List<PositionedOrder<T>> positionedOrders, StackFilter<T> filter) {
        if (positionedOrders.size() < 2)
            return;
        // prevY starts as NaN, and any comparison with NaN is false, so the first accepted pill is
        // always shown.
        double prevY = Double.NaN;
        T prev = null;
        int h = GraphicsPrimitives.getHeight(g.getFont());
        for (PositionedOrder<T> cur : positionedOrders) {
            T curOrderPaintable = cur.orderPaintable;
            if (!filter.accept(curOrderPaintable))
                continue;
            // Neighbours are cleared before the pill is placed, so a pill shown in an earlier pass
            // does not keep stale neighbours.
            curOrderPaintable.clearNeighbours();
            if (prevY + h >= cur.paintY) {
                assert prev != null;
                curOrderPaintable.setVisible(false);
                prev.addNeightbour(curOrderPaintable);
            } else {
                curOrderPaintable.setVisible(true);
                prevY = cur.paintY;
                prev = curOrderPaintable;
            }
        }
    }

    /**
     * Orders outside a group (group id 0) add to the total; an order in a group replaces the total
     * when its size is larger, so the result depends on iteration order. Example: 2 then 3 gives
     * 5, then a grouped -10 gives -10. Unless the pill is shrunk, a space and the type summary of
     * all pill texts follow.
     */
    public static String formatOrders(Collection<OrderPaintable> orders, boolean shrinked) {
        double quantity = 0;

        for (OrderPaintable order : orders) {
            double orderQuantity = order.getChorder().getQuantity();
            if (order.getChorder().getOrderGroupId() == 0)
                quantity += orderQuantity;
            else if (Math.abs(quantity) < Math.abs(orderQuantity))
                quantity = orderQuantity;
        }

        StringBuilder sb = new StringBuilder(DoubleFormat.QUANTITY_WITH_SEPARATOR.format(quantity));

        if (!shrinked) {
            OrdersGroupMessage group = new OrdersGroupMessage();
            for (OrderPaintable order : orders) {
                group.add(order.getPillowText());
            }
            sb.append(" ");
            group.appendTypes(sb);
        }

        return sb.toString();
    }

    /**
     * A single alert shows its own text; zero or several alerts show the count label.
     */
    public static String formatAlerts(Collection<AlertPaintable> alerts) {
        if (alerts.size() != 1) {
            return String.format(ALERTS, alerts.size());
        } else {
            AlertPaintable alertPaintable = alerts.iterator().next();
            return alertPaintable.getPillowText();
        }
    }

    /**
     * With one element its own text is returned, but an empty collection makes iterator().next()
     * throw NoSuchElementException, so callers must pass at least one.
     */
    public static String formatDrawingAlerts(Collection<DrawingAlertPaintable> drawingAlertPaintables) {
        if (drawingAlertPaintables.size() > 1)
            return String.format(ALERTS, drawingAlertPaintables.size());
        DrawingAlertPaintable drawingAlertPaintable = drawingAlertPaintables.iterator().next();
        return drawingAlertPaintable.getPillowText();
    }

    /**
     * Counts each pill text; the TreeMap keeps the types in sorted order. Example: A, A, B gives
     * "Ax2/B " with a trailing space, and an empty message appends nothing.
     */
    public static class OrdersGroupMessage {
        private final Map<String, Integer> types = new TreeMap<>();

        public void add(String abbreviation) {
            Integer count = types.get(abbreviation);
            if (count == null)
                types.put(abbreviation, 1);
            else
                types.put(abbreviation, count + 1);
        }

        public void appendTypes(StringBuilder sb) {
            Iterator<Map.Entry<String, Integer>> iterator = types.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> e = iterator.next();
                String type = e.getKey();
                int value = e.getValue();
                sb.append(type);
                if (value > 1) {
                    sb.append("x");
                    sb.append(value);
                }
                if (iterator.hasNext()) {
                    sb.append("/");
                } else {
                    sb.append(" ");
                }
            }
        }
    }

    private interface StackFilter<T extends TradingPaintable<? extends T>> {
        boolean accept(T paintable);
    }

    private static class PositionedOrder<T extends TradingPaintable<?>> {
        private static final Comparator<PositionedOrder<?>> COMPORATOR = new Comparator<PositionedOrder<?>>() {
            public int compare(PositionedOrder<?> o1, PositionedOrder<?> o2) {
                // Pills are ordered by exact Y; only pills at the same Y are ordered by id.
                // Example: 10.0 comes before 10.7.
                int yResult = Double.compare(o1.paintY, o2.paintY);
                if (yResult == 0) {
                    long orderId1 = o1.orderPaintable.getId();
                    long orderId2 = o2.orderPaintable.getId();
                    // When two pills share a Y, the smaller id sorts first, so it is the one
                    // grouping keeps visible if both pass the filter.
                    return orderId1 > orderId2 ? 1 : orderId1 == orderId2 ? 0 : -1;
                }
                return yResult;
            }
        };

        /**
         * Y is captured when the wrapper is built, so later changes to the paintable do not
         * reorder a list already sorted.
         */
        public final double paintY;
        public final T orderPaintable;

        private PositionedOrder(T orderPaintable, double paintY) {
            this.orderPaintable = orderPaintable;
            this.paintY = paintY;
        }
    }

    /**
     * One stacking bucket, keyed on buy/sell side and order group id; accept() also rejects ALERT
     * entries. equals, hashCode and compareTo use the same two fields, so TreeSet and indexOf
     * lookups agree.
     */
    private static class OrderStackFilter implements Comparable<OrderStackFilter>, StackFilter<OrderPaintable> {
        private final boolean isBuy;
        private final long groupId;

        private OrderStackFilter(boolean isBuy, long groupId) {
            this.isBuy = isBuy;
            this.groupId = groupId;
        }

        private OrderStackFilter(ChartedOrderBasedPaintable<?> cur) {
            this(cur.getChorder().isBuy(), cur.getChorder().getOrderGroupId());
        }

        public boolean accept(OrderPaintable cur) {
            return cur.getChorder().getType() != ChartedOrder.Type.ALERT &&
                cur.getChorder().isBuy() == isBuy && cur.getChorder().getOrderGroupId() == groupId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            OrderStackFilter that = (OrderStackFilter) o;

            if (groupId != that.groupId)
                return false;
            return isBuy == that.isBuy;

        }

        @Override
        public int hashCode() {
            int result = isBuy ? 1 : 0;
            result = 31 * result + (int) (groupId ^ (groupId >>> 32));
            return result;
        }

        public int compareTo(OrderStackFilter o) {
            if (isBuy && !o.isBuy)
                return -1;
            if (!isBuy && o.isBuy)
                return 1;
            return groupId > o.groupId ? 1 : groupId == o.groupId ? 0 : -1;
        }

        @NonNls
        @Override
        public String toString() {
            return "OrderStackFilter{" +
                "isBuy=" + isBuy +
                ", groupId=" + groupId +
                '}';
        }

    }
}
