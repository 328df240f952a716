package com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo;

import javax.swing.JComboBox;

/**
 * Combo box of aggregation periods of type T (time or tick periods, price ranges). The selected
 * item is handed out typed.
 */
public class AggregationPeriodCombo<T> extends JComboBox<T> {

    @Override
    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        return (T) super.getSelectedItem();
    }
}
