/*
 * Base for one number of a monkey bars profile, shown both as a floating row and as a fixed data
 * box item. Each update reads the profile value stored in the chart item under the key, lets the
 * subclass pick one number, and shows name and formatted value only when that number exists.
 */
package com.fenvetro.toschart.databox.monkeybars;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.floating.SingleItemDataBoxRow;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;
import com.fenvetro.toschart.widgets.ValueLabel;

import javax.swing.JComponent;
import javax.swing.JLabel;

abstract class MonkeyBarsDataBoxItem<L> extends SingleItemDataBoxRow<L> implements FixedDataBoxItem<L> {
    protected final JLabel name = new JLabel();
    protected final ValueLabel valueLabel = new ValueLabel();

    protected final ItemObjectKey<? extends MonkeyBarsValue> databoxProfileKey;

    protected MonkeyBarsDataBoxItem(ItemObjectKey<? extends MonkeyBarsValue> databoxProfileKey, String name,
                                    ChartFormatter formatter) {
        super(formatter);
        this.name.setText(name);
        this.databoxProfileKey = databoxProfileKey;
    }

    @Override
    public JComponent getNameComponent() { return name; }

    @Override
    public JComponent getValueComponent() { return valueLabel; }

    @Override
    protected void update(ChartItem chartItem, ChartFormatter formatter, L laf) {
        MonkeyBarsValue profileValue = chartItem.getValue(databoxProfileKey);
        // A missing profile and a NaN from extractValue both hide the row; e.g. a chart item with
        // no profile gives NaN.
        double value = profileValue == null ? Double.NaN : extractValue(profileValue);

        boolean hasValue = !Double.isNaN(value);
        name.setVisible(hasValue);
        valueLabel.setVisible(hasValue);

        if (hasValue)
            valueLabel.setValue(formatter.formatValue(value));
    }

    /**
     * Returns the number to show, or NaN when the row should stay hidden.
     */
    protected abstract double extractValue(MonkeyBarsValue profileValue);
}
