/*
 * Combo box listing every FredSearchResultOrder value and starting on POPULARITY. Selection
 * changes reach the given consumer through a data listener on the model, not through an action
 * listener.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.toschart.fred.search.FredSearchResultOrder;

import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class SearchOrderComboBox extends JComboBox<FredSearchResultOrder> {

    private static final FredSearchResultOrder DEFAULT_ORDER = FredSearchResultOrder.POPULARITY;

    public SearchOrderComboBox(Consumer<FredSearchResultOrder> orderListener) {
        super(FredSearchResultOrder.values());
        // The default is selected before the listener is attached, so the initial selection is not
        // reported to the consumer.
        getModel().setSelectedItem(DEFAULT_ORDER);
        setFocusable(false);

        getModel().addListDataListener(new OrderChangeListener(orderListener));
    }

    /**
     * Returning the preferred size stops box layouts from stretching the combo box across free
     * space.
     */
    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    private class OrderChangeListener implements ListDataListener {

        private final Consumer<FredSearchResultOrder> consumer;

        OrderChangeListener(Consumer<FredSearchResultOrder> consumer) {
            this.consumer = consumer;
        }

        /**
         * The item list is fixed at construction, so adding and removing events need no handling.
         */
        @Override
        public void intervalAdded(ListDataEvent e) {

        }

        @Override
        public void intervalRemoved(ListDataEvent e) {

        }

        /**
         * The default combo box model fires this event when its selected item changes. The type
         * check skips events where nothing, or a non-order value, is selected.
         */
        @Override
        public void contentsChanged(ListDataEvent e) {
            Object selectedItem = getModel().getSelectedItem();
            if (!(selectedItem instanceof FredSearchResultOrder)) {
                return;
            }

            FredSearchResultOrder order = (FredSearchResultOrder) selectedItem;
            consumer.accept(order);
        }
    }

}
