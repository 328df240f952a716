/*
 * Draws a strip of brackets at the right edge of the price subgraph, one for each order group
 * whose visible orders sit on at least two distinct pixel rows. Dragging a bracket shifts all of
 * that group's orders by the same pixel offset. Each paint rebuilds the group list from the
 * subgraph's order paintables, and mouse hit tests use the list left by the last paint.
 * processEvent runs a two-state drag machine: a drag begins over a bracket, takes the real
 * paintables out of the model and paints copies whose prices follow the cursor. On release it
 * either submits the new prices through the configuration provider or puts the originals back.
 * Hover moves highlight the hovered group's orders and trigger a full repaint only when the
 * hovered group changes.
 */
package com.fenvetro.toschart.core.groupingarea;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.IYAxis;
import com.fenvetro.toschart.core.OrderLogic;
import com.fenvetro.toschart.core.OrderStorage;
import com.fenvetro.toschart.core.groupingarea.GroupingAreaView.GroupState;
import com.fenvetro.toschart.core.orderalerts.ChartedOrderBasedPaintable;
import com.fenvetro.toschart.core.orderalerts.OrderPaintable;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.model.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for displaying of order groups and their interactions.
 */
public class GroupingArea  {

	private final ChartContext context;

    private enum DragState {
        NONE, DRAGGING
    }

    /**
     * Rebuilt on each paintArea call in ascending group id order; getMouseOver tests against
     * whatever the last paint left here.
     */
    private final List<GroupState> groups = new ArrayList<>();
	/**
	 * Only its bounds are used: paint sets them to the strip at the right of the price subgraph,
	 * and getMouseOver and onDraggingEnd read them.
	 */
	private final JComponent area = new JPanel();
	private final OrderStorage orderStorage;
	private final GroupingAreaView view;
    private DragState state = DragState.NONE;
    /**
     * Keys are copies of the dragged group's visible orders and their neighbours; values are each
     * copy's chart price at drag start, so every drag step recomputes from that start price
     * instead of adding offsets up; non-empty only while dragging.
     */
    private final Map<ChartedOrderBasedPaintable<?>, Double> preDragPrices = new HashMap<>();
    /**
     * The real paintables behind the copies, taken out of the subgraph model at drag start;
     * prepareGroups adds them back into its list so the dragged group keeps its bracket, and a
     * cancelled drag returns them to the model.
     */
    private final List<ChartedOrderBasedPaintable<?>> hiddenWhileDragging = new ArrayList<>();
    /**
     * The GroupState under the cursor when dragging began; prepareGroups substitutes it for the
     * freshly built state so its pixel delta survives repaints.
     */
    private GroupState draggedGroup;
    /**
     * Y of the event that began the drag; each later drag event's offset is measured from it, not
     * from the previous event.
     */
    private int dragFromY;
    /**
     * Group last reported as hovered, kept to detect hover changes; compared by group id.
     */
    private GroupState highlightedGroup;

	public GroupingArea(ChartContext context) {
		view = new GroupingAreaView(context);
        this.context = context;
        this.orderStorage = context.getOrders();
	}

    /**
     * Returns collection of orders for group which currently under cursor.
     * If no group under cursor - empty collection returned.
     * @param e {@code MouseEvent} possibly triggered by mouse moving over grouping area
     * @return collection of orders for group
     */
	public Collection<ChartedOrderBasedPaintable<?>> getOrders(MouseEvent e) {
        GroupState groupState = getMouseOver(e);
        if (groupState == null) {
            return Collections.emptyList();
        }
        return groupState.getGroupOrders();
	}

    /**
     * @return width of grouping area in pixels
     */
	public int getCurrentWidth() {
        // Zero when no group has two orders, even though the view alone would report its fixed
        // width.
        if (!needGroupingArea()) return 0;
        return view.getCurrentWidth();
	}

    /**
     * Lays out the grouping area over the price subgraph, paints it and the orders being dragged.
     * @param g
     */
	public void paint(Graphics2D g) {
		SubgraphController<?> priceSubgraph = getChart().getBaseSubgraph();
		SubGraph<?> priceSubgraphView = priceSubgraph.getView();
		// Nothing is laid out or drawn while the price subgraph is hidden, so the area keeps the
		// bounds from the previous paint.
		if (priceSubgraph.isHidden()) { // hack!
			return;
		}
		int indicatorPanelY = SwingUtilities.convertPoint(priceSubgraphView.getIndicatorPanel(), 0, 0, priceSubgraphView).y;
		// The strip starts at the indicator panel's top inside the price subgraph view, is
		// TOTAL_WIDTH (24 px) wide and sits flush with the view's right edge.
		area.setBounds(priceSubgraphView.getWidth() - GroupingAreaView.TOTAL_WIDTH, indicatorPanelY, GroupingAreaView.TOTAL_WIDTH, priceSubgraphView.getHeight());
		// Moves the origin to the strip's top-left so the view paints in strip-local coordinates,
		// the same space getMouseOver converts into.
		g.translate(area.getX(), area.getY());
        paintArea(g);
        // Undoes the X shift only: area.getY() equals indicatorPanelY, so the Y term is zero and
        // the origin stays at the indicator panel's top, where the order copies are painted.
        g.translate(-area.getX(), area.getY() - indicatorPanelY);
        IndicatorPanel<?> indPanel = priceSubgraphView.getIndicatorPanel();
        // Empty unless a drag is in progress; the real paintables are out of the model then, so
        // these copies are what shows the group.
        for (ChartedOrderBasedPaintable<?> order : preDragPrices.keySet()) { // copies of the dragged orders
            if (order.isVisible()) {
                order.paintPriceLine(g);
                order.paint(priceSubgraph.getYModel(), g, indPanel);
            }
        }
	}

    /**
     * This method actually paint grouping area
     * @param g
     */
    public void paintArea(Graphics2D g) {
        // Groups are rebuilt first so the painter and later hit tests see the current orders.
        prepareGroups();
        view.paintGroups(g, groups);
    }

    /**
     * Main method for processing mouse events
     * @param e {@code MouseEvent}
     */
	public void processEvent(MouseEvent e) {
        // Release is handled first so a drag ends even when the cursor is no longer over a
        // bracket; onDraggingEnd ignores releases when no drag is active.
        if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            onDraggingEnd(e);
        }
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            // mouseOverGroup is refreshed only while not dragging, so once a drag starts isOver
            // stays true even if the cursor leaves the bracket; before that, a drag starts only if
            // the last hover update found a bracket.
            if (!isOver()) {
                return;
            }
            if (state == DragState.NONE) {
                // If the group holds an order that can't be changed, onDraggingBegin leaves state
                // at NONE and each further drag event tries again.
                onDraggingBegin(e);
            } else {
                // Total offset since the press, e.g. press at y=200 and now at y=215 gives 15;
                // prices come from the saved start prices, so moving back to 200 restores them.
                int pixelDelta = e.getY() - dragFromY;
                draggedGroup.setDelta(pixelDelta);
                // update order position
                for (Map.Entry<ChartedOrderBasedPaintable<?>, Double> entry : preDragPrices.entrySet()) {
                    ChartedOrderBasedPaintable<?> order = entry.getKey();
                    double originalPrice = entry.getValue();
                    // Each copy is moved by the same pixel offset on the price subgraph's Y axis,
                    // which keeps the pixel gaps between the group's orders.
                    order.getChorder().setChartPrice(updatedPrice(originalPrice, pixelDelta, getChart().getBaseSubgraph().getYModel()));
                    getChart().getContext().getCommands().fullChartRepaint();
                }
            }
            // Marks the drag event as handled by the grouping area.
            e.consume();
        }
        // Hover tracking is frozen during a drag, so the dragged group stays the hovered one.
        if (state == DragState.NONE) {
            processMouseOver(e);
        }
	}

    /**
     * Highlights every order paintable on the price subgraph whose group id matches the hovered
     * bracket and clears the rest, then repaints only if the hovered group changed.
     */
    private void processMouseOver(MouseEvent e) {
        view.mouseOverGroup = getMouseOver(e);
        if (isOver()) {
            setOrdersHighlighted(order -> order.getChorder().getOrderGroupId() == view.mouseOverGroup.groupId);
        } else {
            setOrdersHighlighted(order -> false);
        }
        repaintChartIfNeeded();
    }

    private void setOrdersHighlighted(Predicate<ChartedOrderBasedPaintable<?>> p) {
        for (ChartedOrderBasedPaintable<?> order : getAlertsAndOrdersOnPriceSubgraph()) {
            order.setHighlighted(p.test(order));
        }
    }

    /**
     * E.g. highlighted group 5 and now nothing hovered: isGroupEqualToHighlighted is false,
     * highlightedGroup becomes null and one repaint follows; staying on group 5 repaints nothing.
     */
    private void repaintChartIfNeeded() {
        if (highlightedGroup != null || view.mouseOverGroup != null) {
            if (!isGroupEqualToHighlighted(view.mouseOverGroup)) {
                highlightedGroup = view.mouseOverGroup;
                getContext().getCommands().fullChartRepaint();
            }
        }
    }

    /**
     * A null highlightedGroup never counts as equal, but the caller already skips the case where
     * both are null.
     */
    private boolean isGroupEqualToHighlighted(GroupState groupState) {
        if (highlightedGroup != null) {
            return highlightedGroup.equals(groupState);
        }
        return false;
    }

    public boolean isOver() {
        return view.mouseOverGroup != null;
    }

    /**
     * Return true if there are groups in chart. Else false.
     * @return true if there are groups in chart. Else false.
     */
    public boolean needGroupingArea() {
        // A hidden price subgraph means no strip, even during a drag.
        if (getChart().getBaseSubgraph().isHidden()) {
			return false;
		}
        // A drag in progress keeps the strip regardless of the storage scan below.
        if (this.draggedGroup != null) {
            return true;
        }
        // Group id 0 means no group; the strip is needed as soon as any nonzero id is seen a
        // second time, e.g. ids 0, 7, 0, 7 return true at the fourth order.
        Set<Long> haveOne = new HashSet<>();
        for (ChartedOrder order : orderStorage.getOrders()) {
            long groupId = order.getOrderGroupId();
            if (groupId != 0) {
                if (haveOne.contains(groupId)) {
                    return true;
                }
                haveOne.add(groupId);
            }
        }
		return false;
	}

    /**
     * This method collect info about groups into {@code GroupState}.
     */
    private void prepareGroups() {
        // The hidden originals are added back so a group being dragged still counts its orders;
        // the copies are never added to the model here, so they are not counted.
        List<ChartedOrderBasedPaintable<?>> alertsAndOrders = new ArrayList<>(getAlertsAndOrdersOnPriceSubgraph());
        alertsAndOrders.addAll(hiddenWhileDragging);
        // A TreeSet, so groups, and with them bracket slots, follow ascending group id; only
        // visible orders contribute ids.
        Iterable<Long> groupIds = getGroups(alertsAndOrders);
        groups.clear();
        int index = 0;
        for (long groupId : groupIds) {
            if (groupId == 0) continue;
            // Distinct pixel rows of the group's visible orders at zero offset; two orders on the
            // same row collapse into one, so such a pair gets no bracket.
            Collection<Integer> coords = getCoords(filterByGroupId(alertsAndOrders, groupId), 0);
            if (coords.size() > 1) { //  draw only for 2 and more orders
                // index counts only groups that get a bracket, so slots stay contiguous; the color
                // is derived from all of the group's orders, visible or not.
                GroupState groupState = new GroupState(groupId, filterByGroupId(alertsAndOrders, groupId), index, getColor(groupId, alertsAndOrders));
                // The dragged group's existing state replaces the new one so its pixel delta,
                // order list and bracket x position carry across repaints.
                if (draggedGroup != null && groupId == draggedGroup.groupId) {
                    groupState = draggedGroup;
                }
                groups.add(groupState);
                index++;
            }
        }
	}

    private List<? extends ChartedOrderBasedPaintable<?>> getAlertsAndOrdersOnPriceSubgraph() {
        // Raw cast: the model is asked for ChartedOrderBasedPaintable instances and the result is
        // treated as a list of them.
        return (List) getChart().getBaseSubgraph().getModel().getFilteredTradingPaintables(ChartedOrderBasedPaintable.class);
    }

    /**
     * Keeps invisible orders too; callers that care about visibility check it themselves.
     */
    private static List<ChartedOrderBasedPaintable<?>> filterByGroupId(List<ChartedOrderBasedPaintable<?>> orders, long groupId) {
        List<ChartedOrderBasedPaintable<?>> result = new ArrayList<>();
		for (ChartedOrderBasedPaintable<?> order : orders) {
			if (order.getChorder().getOrderGroupId() == groupId) {
				result.add(order);
			}
		}
		return result;
	}

    /**
     * Color reflects buy and sell sides across the group's orders; an all-sell group and, through
     * GroupingColor.get, a group with no matching orders both give SELL.
     */
    private static GroupingColor getColor(long groupId, List<ChartedOrderBasedPaintable<?>> orders) {
        boolean hasBuy = false;
        boolean hasSell = false;
		for (ChartedOrderBasedPaintable<?> order : orders) {
			if (order.getChorder().getOrderGroupId() == groupId) {
				if (order.getChorder().isBuy()) {
					hasBuy = true;
				} else {
					hasSell = true;
				}
			}
		}
		return GroupingColor.get(hasBuy, hasSell);
	}

    /**
     * This method called after users starts to drag group of orders as price.
     * Here reference prices are saved in hash map ({@code this#preDragPrices}),
     * so that the price differences inside the group are preserved while dragging.
     */
	private void onDraggingBegin(MouseEvent e) {
        // Both collections are expected empty here because onDraggingEnd clears them after every
        // drag.
        assert preDragPrices.isEmpty();
        assert hiddenWhileDragging.isEmpty();

        draggedGroup = getMouseOver(e);
        if (draggedGroup != null) {
            for (ChartedOrderBasedPaintable<?> order : draggedGroup.getGroupOrders()) {
                // One unchangeable order cancels the whole drag before any state is set, so
                // nothing has to be undone.
                if (!order.getChorder().isChangeable()) {
                    draggedGroup = null;
                    return;
                }
            }
            state = DragState.DRAGGING;
            dragFromY = e.getY();
            List<? extends ChartedOrderBasedPaintable<?>> alertsAndOrders = getAlertsAndOrdersOnPriceSubgraph();
            for (ChartedOrderBasedPaintable<?> visibleOrder : alertsAndOrders) {
                // Only visible paintables of the group get copies; each copy's current price
                // becomes the base for later offsets.
                if (visibleOrder.isVisible() && visibleOrder.getChorder().getOrderGroupId() == draggedGroup.groupId) {
                    OrderPaintable visibleCopy = OrderPaintable.createCopy(visibleOrder);
                    putPreDragPrice(visibleCopy, visibleOrder);
                    // Neighbours other than the order itself are copied too and linked to the
                    // visible copy, so they are moved with the group and their originals are
                    // hidden as well.
                    for (ChartedOrderBasedPaintable<?> order : visibleOrder.getNeighbours()) {
                        if (order.getChorder().getChartedOrderId() != visibleOrder.getChorder().getChartedOrderId()) {
                            OrderPaintable copy = OrderPaintable.createCopy(order);
                            putPreDragPrice(copy, order);
                            visibleCopy.addNeightbour(copy);
                        }
                    }
                }
            }
            // The real paintables leave the subgraph model so only the copies are drawn while
            // dragging; a rollback adds them back.
            getChart().getBaseSubgraph().getModel().removeAllOrders(hiddenWhileDragging);
            getContext().getCommands().fullChartRepaint();
        }
	}

    private ChartContext getContext() {
        return context;
    }

    private Chart getChart() {
        return context.getCommands().getChart();
    }

    /**
     * Stores the copy's current chart price as its drag base and records the real paintable for
     * hiding and restoring.
     */
    private void putPreDragPrice(ChartedOrderBasedPaintable<?> copy, ChartedOrderBasedPaintable<?> orderPaintable) {
        preDragPrices.put(copy, copy.getChorder().getChartPrice());
        hiddenWhileDragging.add(orderPaintable);
    }

    /**
     * This method called after user finish dragging of group ({@code MouseReleased} event processed).
     * Here we update whole group price. If cursor outside of grouping area while user releases button
     * group will return to it's start position.
     * @param e {@code MouseEvent}
     * @see GroupingArea
     */
	private void onDraggingEnd(MouseEvent e) {
		// Releases without an active drag, including those after a cancelled begin, do nothing.
		if (state == DragState.NONE) {
            return;
        }
        boolean restoreOrders = true;
        Point point = e.getPoint();
        // Commits only when the group actually moved and the release y lies strictly between 0 and
        // the strip height; e.g. with a 400 px strip, y=0 or y=400 rolls back.
        if ((draggedGroup != null)
                && (draggedGroup.getYDelta() != 0)      // moved
                && (point.y > 0) && (point.y < area.getHeight())) { // released inside the area height
            // copy visible orders and new values
            List<ChartedOrder> list_to_update = new ArrayList<>();
            for (Map.Entry<ChartedOrderBasedPaintable<?>, Double> entry : this.preDragPrices.entrySet()) {
                ChartedOrderBasedPaintable<?> order = entry.getKey();
                double originalPrice = entry.getValue();
                // Each copy's final price is its saved start price shifted by the group's total
                // delta, the same formula used while dragging; OrderLogic.update gets the list
                // along with the order and that price.
                OrderLogic.update(list_to_update, order.getChorder(), updatedPrice(originalPrice, draggedGroup.getYDelta(), getChart().getBaseSubgraph().getYModel()), getContext());
            }

            // The collected orders go out in one call together with the release event.
            getContext().getConfigurationProvider().updateChartedOrders(list_to_update, e);
            getContext().getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
            restoreOrders = false;
        }

        // Only on rollback are the hidden paintables returned to the model, with their highlight
        // cleared first.
        if (restoreOrders) { // roll back configured orders
            for (ChartedOrderBasedPaintable<?> order : hiddenWhileDragging) {
                order.setHighlighted(false);
                getChart().getBaseSubgraph().getModel().addOrder(order);
            }
        }
        // Reset on every path so the next drag starts from empty collections, as onDraggingBegin
        // asserts.
        state = DragState.NONE;
        preDragPrices.clear();
        hiddenWhileDragging.clear();
        draggedGroup = null;
        getContext().getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    /**
     * Converts price to a precise pixel row, adds the offset and converts back; e.g. a price drawn
     * at y=100 with yDelta 20 becomes the price at y=120.
     */
    private static double updatedPrice(double price, int yDelta, IYAxis yModel) {
        return yModel.calcValueByCoord(yModel.calcPreciseCoordByValue(price) + yDelta);
    }

    private static Set<Long> getGroups(Collection<ChartedOrderBasedPaintable<?>> orders) {
        Set<Long> groupIds = new TreeSet<>();
        for (ChartedOrderBasedPaintable<?> order : orders) {
            if (order.isVisible()) {
                groupIds.add(order.getChorder().getOrderGroupId());
            }
        }
        return groupIds;
    }

    /**
     * Also used by GroupState to compute its rows under its own delta; rows are truncated to int,
     * come from visible orders only, and duplicates collapse.
     */
    protected static TreeSet<Integer> getCoords(Collection<ChartedOrderBasedPaintable<?>> orders, int yDelta) {
        TreeSet<Integer> coords = new TreeSet<>();
        for (ChartedOrderBasedPaintable<?> order : orders) {
            if (order.isVisible()) {
                // Each order is shifted on its own Y axis before being mapped to its paint row.
                double price = updatedPrice(order.getChartedOrderPrice(), yDelta, order.getYAxis());
                coords.add((int) order.getPricePaintY(price));
            }
        }
        return coords;
    }

    private GroupingAreaView.GroupState getMouseOver(MouseEvent e) {
        Point relative = Utils.translateRelativeToAbsolute(getContext(), e.getPoint(), (JComponent) e.getComponent());
        // After conversion to chart-absolute coordinates, subtracting the strip origin gives the
        // strip-local point that GroupState bracket positions use.
        relative.translate(-area.getX(), -area.getY());
        for (GroupState group : groups) {
            if (group.isMouseOver(relative)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Highlights the bracket of the hovered order's group; an ungrouped order gives id 0, which
     * matches no drawn group.
     */
    public void onOrderHighlighted(OrderPaintable order) {
        view.highlightedByOneOrderGroupId = order.getChorder().getOrderGroupId();
    }

    /**
     * 0 clears the highlight, since prepareGroups never builds a group with id 0.
     */
    public void onOrderEndHighlighted() {
        view.highlightedByOneOrderGroupId = 0;
    }

}
