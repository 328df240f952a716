/*
 * Shows one numeric reading of a monkey bars profile value in the status string, and each subclass
 * picks which number through extractValue. update first lets the base item refresh, then reads the
 * profile value stored under databoxProfileKey on the hovered chart item. It formats that number
 * with the shared formatter and hides the whole item when there is nothing to show.
 */
package com.fenvetro.toschart.databox.monkeybars;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.items.ValueStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

abstract class MonkeyBarsStatusStringItem<L extends StatusStringLaf> extends ValueStatusStringItem<L> {
    protected final ItemObjectKey<? extends MonkeyBarsValue> databoxProfileKey;
    protected final ChartFormatter formatter;

    protected MonkeyBarsStatusStringItem(ItemObjectKey<? extends MonkeyBarsValue> databoxProfileKey, String labelText, ChartFormatter formatter) {
        super(labelText);
        this.databoxProfileKey = databoxProfileKey;
        this.formatter = formatter;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);
        // A chart item with no profile value is treated like a NaN reading, so both cases hide the
        // item in the same way.
        MonkeyBarsValue profileValue = chartItem.getValue(databoxProfileKey);
        double value = profileValue == null ? Double.NaN : extractValue(profileValue);
        boolean hasValue = !Double.isNaN(value);
        getComponent().setVisible(hasValue);
        if (!hasValue)
            return;
        valueLabel.setValue(formatter.formatValue(value));
    }

    protected abstract double extractValue(MonkeyBarsValue profileValue);
}
