/*
 * HlocDataBoxRow whose number is read directly from each chart item under one fixed DoubleKey,
 * with no further computation.
 */
package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;

/**
 * Special case of {@link HlocDataBoxRow}.
 */
public class SimpleHlocDataBoxRow<C, L extends DataBoxLafOwner> extends HlocDataBoxRow<C, L> {
    /**
     * Passed in as valueKey; extractValue returns whatever the item holds under it, including NaN,
     * which makes the base class hide the row.
     */
    private final DoubleKey valuesKey;

    public SimpleHlocDataBoxRow(DoubleKey valueKey, ItemObjectKey<C> colorKey, String nameString, ChartFormatter formatter, ColorConverter<C, L> converter) {
        super(colorKey, nameString, formatter, converter);
        this.valuesKey = valueKey;
    }

    @Override
    protected double extractValue(ChartItem chartItem) {
        return chartItem.getValue(valuesKey);
    }
}
