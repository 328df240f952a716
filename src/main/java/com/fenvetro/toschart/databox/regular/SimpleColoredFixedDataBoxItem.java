/*
 * Fixed data box item whose value is the chart item's double at one data key; the name, formatter,
 * color key and constant color are passed up to ColoredFixedDataBoxItem.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;

public class SimpleColoredFixedDataBoxItem<L extends DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner> extends ColoredFixedDataBoxItem<L> {

    private final DoubleKey dataKey;

    /**
     * The constructor is protected, so only this package and subclasses create these items; the
     * regular provider passes null for both color arguments.
     */
    protected SimpleColoredFixedDataBoxItem(String name, DoubleKey dataKey, ItemObjectKey<PaletteBasedColor> colorKey, ChartFormatter formatter, PaletteBasedColor constantColor) {
        super(name, formatter, colorKey, constantColor);
        this.dataKey = dataKey;
    }

    @Override
    protected double calculateValue(ChartItem chartItem) {
        return chartItem.getValue(dataKey);
    }

}
